/*
 * Holds a screen width and height in pixels as two mutable ints, which are zero until set.
 */
package ru.cyvatix.core.ads.ads.params;

/**
 * Screen size in pixels.
 */
public class Resolution {

    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
