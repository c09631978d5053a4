package ru.cyvatix.core.legacy.search.object;

/**
 * Container class for storing upper and lower boundaries
 */

@Deprecated
public class MinMaxData {

    /**
     * Bounds are kept as strings, so comparing them as text orders "9" after "10"; parse them
     * before doing numeric comparisons.
     */
    private String min;
    private String max;

    /**
     * @return lower boundary
     */
    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    /**
     * @return upper boundary
     */
    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }
}
