/*
 * Gson holder for a marker string; getMarker returns an empty string instead of null.
 */
package ru.cyvatix.core.app_registration.object;

public class MarkerData {

    private String marker;

    public String getMarker() {
        return marker == null ? "" : marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

}
