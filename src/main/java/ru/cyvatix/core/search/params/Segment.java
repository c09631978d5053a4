package ru.cyvatix.core.search.params;

import com.google.gson.annotations.Expose;

/**
 * One leg of a search: origin and destination IATA codes and the date, yyyy-MM-dd.
 */
public class Segment {
    /**
     * Protected, so subclasses set them directly; nothing checks the codes, and the date stays a
     * string, e.g. "2027-03-10".
     */
    @Expose
    protected String origin;
    @Expose
    protected String destination;
    @Expose
    protected String date;

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
