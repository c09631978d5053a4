/*
 * Gson model of one flight in a proposal segment. All fields except airlineRules are @Expose, so
 * they are mapped by a Gson that excludes unexposed fields. @SerializedName maps the snake_case
 * JSON keys onto camelCase fields. airlineRules is transient, so Gson never reads or writes it; it
 * gets a value only through setAirlineRules. The two minute getters turn the second-based local
 * timestamps into minutes so they can be compared with duration and delay.
 */
package ru.cyvatix.core.search.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One flight of a proposal segment. Timestamps are local wall-clock time in seconds, durations and
 * delays are in minutes.
 */
public class Flight {
    @Expose
    @SerializedName("operating_carrier")
    private String operatingCarrier;
    @Expose
    private String number;
    @Expose
    private String departure;
    @Expose
    private String arrival;
    @Expose
    private int duration;
    @Expose
    private int delay;
    /**
     * The timestamp is a boxed Long, so a key missing from the JSON leaves it null rather than 0.
     */
    @Expose
    @SerializedName("local_departure_timestamp")
    private Long localDepartureTimestamp;
    @Expose
    @SerializedName("local_arrival_timestamp")
    private Long localArrivalTimestamp;
    @Expose
    @SerializedName("departure_date")
    private String departureDate;
    @Expose
    @SerializedName("departure_time")
    private String departureTime;
    @Expose
    @SerializedName("arrival_date")
    private String arrivalDate;
    @Expose
    @SerializedName("arrival_time")
    private String arrivalTime;
    @Expose
    private String baggage;
    @Expose
    private String handbags;
    @Expose
    private boolean relative;
    /**
     * Gson skips transient fields whatever their annotations, so this never comes from or goes
     * into JSON.
     */
    private transient AirlineRules airlineRules;

    public String getOperatingCarrier() {
        return operatingCarrier;
    }

    public void setOperatingCarrier(String operatingCarrier) {
        this.operatingCarrier = operatingCarrier;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * @return departure airport IATA code
     */
    public String getDeparture() {
        return departure;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    /**
     * @return arrival airport IATA code
     */
    public String getArrival() {
        return arrival;
    }

    public void setArrival(String arrival) {
        this.arrival = arrival;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * @return minutes waited before this flight
     */
    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public Long getLocalDepartureTimestamp() {
        return localDepartureTimestamp;
    }

    public void setLocalDepartureTimestamp(Long localDepartureTimestamp) {
        this.localDepartureTimestamp = localDepartureTimestamp;
    }

    public Long getLocalArrivalTimestamp() {
        return localArrivalTimestamp;
    }

    public void setLocalArrivalTimestamp(Long localArrivalTimestamp) {
        this.localArrivalTimestamp = localArrivalTimestamp;
    }

    /**
     * Local times, so a layover is measured at one airport in one time zone.
     */
    public Long getDepartureInMinutes() {
        // Integer division drops leftover seconds: 3599 s becomes 59 min. For example, an arrival
        // at 36000 s and a next departure at 41400 s give 600 and 690, which are 90 minutes apart.
        // A null timestamp throws NullPointerException on unboxing.
        return localDepartureTimestamp / 60;
    }

    public Long getArrivalInMinutes() {
        // Same truncating conversion and null behaviour as the departure counterpart.
        return localArrivalTimestamp / 60;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public void setArrivalDate(String arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getBaggage() {
        return baggage;
    }

    public String getHandbags() {
        return handbags;
    }

    public boolean isRelative() {
        return relative;
    }

    public AirlineRules getAirlineRules() {
        return airlineRules;
    }

    public void setAirlineRules(AirlineRules airlineRules) {
        this.airlineRules = airlineRules;
    }
}
