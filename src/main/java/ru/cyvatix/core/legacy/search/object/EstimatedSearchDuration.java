package ru.cyvatix.core.legacy.search.object;

/**
 * Container class for expected search duration
 */
@Deprecated
public class EstimatedSearchDuration {
    /**
     * Null until a value is assigned; there is no setter here, so the getter can return null.
     */
    private Integer timeInSeconds;

    /**
     * @return expected search duration in seconds
     */
    public Integer getTimeInSeconds() {
        return timeInSeconds;
    }
}
