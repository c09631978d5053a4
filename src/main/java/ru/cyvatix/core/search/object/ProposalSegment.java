package ru.cyvatix.core.search.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The flights of one searched segment in a proposal, in flying order.
 */
public class ProposalSegment {
    /**
     * The JSON key is singular, "flight"; the list is null when it is absent.
     */
    @Expose
    @SerializedName("flight")
    private List<Flight> flights;

    public List<Flight> getFlights() {
        return flights;
    }
}
