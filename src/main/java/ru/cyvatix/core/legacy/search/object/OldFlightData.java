/*
 * Holds one flight leg and moves it across Android parcels or into the newer Flight type.
 * Departure and arrival are seconds since the epoch, and the minute and hour helpers derive whole
 * units from them by integer division. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together. convertToNewFlight copies raw values
 * and formats both timestamps as UTC date and time strings.
 */
package ru.cyvatix.core.legacy.search.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import ru.cyvatix.core.search.object.Flight;

/**
 * Class for storing flight data
 *
 */
@Deprecated
public class OldFlightData implements Parcelable {
    private Integer number;
    private String airline;
    /**
     * Both timestamps are in seconds; convertToNewFlight multiplies them by 1000 to get
     * milliseconds.
     */
    private Long departure;
    private Long arrival;
    private Integer duration;
    private Integer delay;
    private String origin;
    private String destination;
    private String aircraft;

    public OldFlightData() {
    }

    /**
     * Reads the nine fields in the same order writeToParcel writes them; reordering either side
     * shifts every later field.
     */
    public OldFlightData(Parcel in) {
        this.number = in.readInt();
        this.airline = in.readString();
        this.departure = in.readLong();
        this.arrival = in.readLong();
        this.duration = in.readInt();
        this.delay = in.readInt();
        this.origin = in.readString();
        this.destination = in.readString();
        this.aircraft = in.readString();
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getAirline() {
        return airline;
    }

    public void setAirline(String airline) {
        this.airline = airline;
    }

    /**
     * @return departure time in seconds
     */
    public Long getDeparture() {
        return departure;
    }

    public void setDeparture(Long departure) {
        this.departure = departure;
    }

    /**
     * @return departure time in minutes
     */
    public Long getDepartureInMinutes() {
        // Integer division truncates, so 119 seconds gives 1 minute.
        return departure / 60;
    }

    /**
     * @return departure time in minutes from the beginning of date
     */
    public int getDepartureInMinutesFromDayBeginning() {
        // Counts minutes since midnight of the epoch day, as if the timestamp were UTC: 90000 s is
        // 1500 min, and 1500 % 1440 gives 60.
        return (departure.intValue() / 60) % (24 * 60);
    }

    public Long getArrival() {
        return arrival;
    }

    public void setArrival(Long arrival) {
        this.arrival = arrival;
    }

    /**
     * @return arrival time in minutes
     */
    public Long getArrivalInMinutes() {
        return arrival / 60;
    }

    public Long getArrivalInHoursFromDayBeginning() {
        // 90000 s is 25 whole hours, and 25 % 24 gives 1.
        return (arrival / 3600) % 24;
    }

    public int getArrivaInMinutesFromDayBeginning() {
        return (arrival.intValue() / 60) % (24 * 60);
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getDelay() {
        return delay;
    }

    public void setDelay(Integer delay) {
        this.delay = delay;
    }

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

    public String getAircraft() {
        return aircraft;
    }

    public void setAircraft(String aircraft) {
        this.aircraft = aircraft;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // number, departure, arrival, duration and delay are unboxed here, so all five must be
        // non-null before parcelling; the string fields may be null.
        dest.writeInt(number);
        dest.writeString(airline);
        dest.writeLong(departure);
        dest.writeLong(arrival);
        dest.writeInt(duration);
        dest.writeInt(delay);
        dest.writeString(origin);
        dest.writeString(destination);
        dest.writeString(aircraft);
    }

    /**
     * TicketData passes this creator to readTypedList to rebuild its leg lists.
     */
    public static final Parcelable.Creator<OldFlightData> CREATOR = new Parcelable.Creator<OldFlightData>() {
        public OldFlightData createFromParcel(Parcel in) {
            return new OldFlightData(in);
        }

        public OldFlightData[] newArray(int size) {
            return new OldFlightData[size];
        }
    };


    /**
     * Maps origin to departure, destination to arrival and airline to operating carrier, and also
     * copies the raw timestamps next to the formatted strings.
     */
    public Flight convertToNewFlight() {
        Flight newFlightData = new Flight();
        newFlightData.setLocalArrivalTimestamp(this.arrival);
        newFlightData.setLocalDepartureTimestamp(this.departure);
        newFlightData.setDelay(this.delay);

        // Both formats use UTC, so the strings show the stored timestamp without the device's
        // offset: 90000 s becomes "1970-01-02" and "01:00".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        timeFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));

        Calendar departure = Calendar.getInstance();
        // Seconds become milliseconds; departure must be non-null here.
        departure.setTimeInMillis(this.departure * 1000);

        Calendar arrival = Calendar.getInstance();
        arrival.setTimeInMillis(this.arrival * 1000);

        newFlightData.setArrivalDate(dateFormat.format(arrival.getTime()));
        newFlightData.setDepartureDate(dateFormat.format(departure.getTime()));
        newFlightData.setArrivalTime(timeFormat.format(arrival.getTime()));
        newFlightData.setDepartureTime(timeFormat.format(departure.getTime()));

        newFlightData.setArrival(this.destination);
        newFlightData.setDeparture(this.origin);

        // number is an Integer, so this resolves to String.valueOf(Object) and a null number
        // becomes the text "null".
        newFlightData.setNumber(String.valueOf(this.number));
        newFlightData.setDuration(this.duration);
        newFlightData.setOperatingCarrier(this.airline);

        return newFlightData;

    }
}
