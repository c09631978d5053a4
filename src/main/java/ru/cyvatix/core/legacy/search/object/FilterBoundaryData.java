package ru.cyvatix.core.legacy.search.object;

/**
 * Container class for available filter boundaries according to current search results
 */

@Deprecated
public class FilterBoundaryData {
    /**
     * Each field stays null until its setter is called, so callers must check before reading the
     * bounds.
     */
    private MinMaxData total;
    private MinMaxData directFlightDepartureTime;
    private MinMaxData returnFlightDepartureTime;
    /**
     * The bounds for stop and flight duration are kept as MinMaxData, which holds strings, so
     * callers must parse them before comparing.
     */
    private MinMaxData stopDuration;
    private MinMaxData flightDuration;

    /**
     * @return MinMaxData object with min/max prices
     */
    public MinMaxData getTotal() {
        return total;
    }

    public void setTotal(MinMaxData total) {
        this.total = total;
    }

    /**
     * @return MinMaxData object with min/max departure time on direct flights
     */
    public MinMaxData getDirectFlightDepartureTime() {
        return directFlightDepartureTime;
    }

    /**
     * The parameter names use snake case while the fields use camel case; only the field names
     * matter to code that calls the getters.
     */
    public void setDirectFlightDepartureTime(MinMaxData direct_flight_departure_time) {
        this.directFlightDepartureTime = direct_flight_departure_time;
    }

    /**
     * @return MinMaxData object with min/max departure time on return flights
     */
    public MinMaxData getReturnFlightDepartureTime() {
        return returnFlightDepartureTime;
    }

    public void setReturnFlightDepartureTime(MinMaxData return_flight_departure_time) {
        this.returnFlightDepartureTime = return_flight_departure_time;
    }

    /**
     * @return MinMaxData object with min/max stop durations
     */
    public MinMaxData getStopDuration() {
        return stopDuration;
    }

    public void setStopDuration(MinMaxData stop_duration) {
        this.stopDuration = stop_duration;
    }

    /**
     * @return MinMaxData object with min/max flight durations
     */

    public MinMaxData getFlightDuration() {
        return flightDuration;
    }

    public void setFlightDuration(MinMaxData flight_duration) {
        this.flightDuration = flight_duration;
    }
}
