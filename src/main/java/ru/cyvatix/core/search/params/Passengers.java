/*
 * Passenger counts of a search, one per age group. They are set only through the constructor,
 * since there are no setters, and @Expose includes all three when the search params are
 * serialised.
 */
package ru.cyvatix.core.search.params;

import com.google.gson.annotations.Expose;

public class Passengers {
    @Expose
    private int adults;
    @Expose
    private int children;
    @Expose
    private int infants;

    public Passengers(int adults, int children, int infants) {
        this.adults = adults;
        this.children = children;
        this.infants = infants;
    }

    public int getAdults() {
        return adults;
    }

    public int getChildren() {
        return children;
    }

    public int getInfants() {
        return infants;
    }
}
