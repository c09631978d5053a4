/*
 * Holds one search result: a total price, per-key native prices, order URL ids, and outbound and
 * return flight legs. TicketDataInterface values come from the first and last legs of each list,
 * and a null returnFlights marks a one-way ticket, which the Parcel constructor keeps by turning
 * an empty return list into null. The rest derives durations, stopover ranges, an MD5 id, a rating
 * against another ticket, and merges of airport and airline lookups. Parcel reads and writes must
 * stay in the same field order; favorites, the mobile-interface flag and filteredNativePrices are
 * not parcelled and revert to defaults.
 */
package ru.cyvatix.core.legacy.search.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyvatix.core.http.utils.MD5;
import ru.cyvatix.core.legacy.search.interfaces.TicketDataInterface;
import ru.cyvatix.core.search.object.AirlineData;
import ru.cyvatix.core.search.object.AirportData;

/**
 * Class for ticket data
 */
@Deprecated
public class TicketData implements Parcelable, TicketDataInterface {

    /**
     * MIN and MAX are the keys of the maps returned by the stopover methods.
     */
    public static final String MIN = "min";

    public static final String MAX = "max";

    public static final Creator<TicketData> CREATOR = new Creator<TicketData>() {
        public TicketData createFromParcel(Parcel in) {
            return new TicketData(in);
        }

        public TicketData[] newArray(int size) {
            return new TicketData[size];
        }
    };

    private String mainAirline;

    private boolean inFavorites;

    private boolean onlyAgenciesWithMobileInterface;

    private Double total;

    private Double totalWithFilters;

    /**
     * Price per string key; writeToParcel writes the count followed by key and value pairs.
     */
    private Map<String, Double> nativePrices;

    // Отфильтрованные цены
    private Map<String, Double> filteredNativePrices;

    /**
     * Map from string key to an integer id, parcelled the same way as nativePrices.
     */
    private Map<String, Integer> orderUrls;

    private List<OldFlightData> directFlights;

    private List<OldFlightData> returnFlights;

    public TicketData() {
        inFavorites = false;
        onlyAgenciesWithMobileInterface = false;
    }

    /**
     * Fields are still null here, so each null check always creates a fresh collection. The read
     * order is total, totalWithFilters, nativePrices as count then pairs, orderUrls the same way,
     * the direct list, the return list, then mainAirline.
     */
    public TicketData(Parcel in) {
        inFavorites = false;
        onlyAgenciesWithMobileInterface = false;

        this.total = in.readDouble();
        this.totalWithFilters = in.readDouble();
        if (nativePrices == null) {
            nativePrices = new HashMap<>();
        }
        int nativePricesSize = in.readInt();
        for (int j = 0; j < nativePricesSize; j++) {
            nativePrices.put(in.readString(), in.readDouble());
        }

        if (orderUrls == null) {
            orderUrls = new HashMap<>();
        }
        int orderUrlsSize = in.readInt();
        for (int j = 0; j < orderUrlsSize; j++) {
            orderUrls.put(in.readString(), in.readInt());
        }

        if (directFlights == null) {
            directFlights = new ArrayList<>();
        }

        if (returnFlights == null) {
            returnFlights = new ArrayList<>();
        }

        in.readTypedList(directFlights, OldFlightData.CREATOR);
        in.readTypedList(returnFlights, OldFlightData.CREATOR);
        // An empty return list becomes null so that withoutReturn() reports one-way after a round
        // trip.
        if (returnFlights.size() == 0) {
            returnFlights = null;
        }

        mainAirline = in.readString();
    }

    /**
     * Adds every leg's duration plus the delay of each leg after the first: legs of 120 and 90
     * with a second delay of 45 give 255. A null list gives 0.
     */
    public static int getRouteDurationInMin(List<OldFlightData> flightData) {
        int time = 0;
        if (flightData != null) {
            for (int i = 0; i < flightData.size(); i++) {
                time += flightData.get(i).getDuration();
                if (i > 0) {
                    time += flightData.get(i).getDelay();
                }
            }
        }
        return time;
    }

    /**
     * A one-way ticket adds 0 for the return part, because getRouteDurationInMin accepts null.
     */
    public static int getTicketDuration(TicketData ticketData) {
        return getRouteDurationInMin(ticketData.getDirectFlights()) + getRouteDurationInMin(ticketData.getReturnFlights());
    }

    /**
     * Builds the key from the first direct leg's airline, the three passenger counts with no
     * separators (1, 0, 0 adds "100"), each leg's airline, number, arrival and departure, and
     * finally the last direct leg's airline. It then hashes the key with MD5, so the same legs and
     * counts always give the same id. directFlights must be non-empty.
     */
    public String generateId(int adults, int children, int infants) {
        StringBuilder base = new StringBuilder();
        base.append(getDirectFlights().get(0).getAirline());
        base.append(Integer.toString(adults));
        base.append(Integer.toString(children));
        base.append(Integer.toString(infants));

        for (OldFlightData flight : this.getDirectFlights()) {
            base.append(flight.getAirline());
            base.append(flight.getNumber());
            base.append(Long.toString(flight.getArrival()));
            base.append(Long.toString(flight.getDeparture()));
        }

        if (this.getReturnFlights() != null) {
            for (OldFlightData flight : this.getReturnFlights()) {
                base.append(flight.getAirline());
                base.append(flight.getNumber());
                base.append(Long.toString(flight.getArrival()));
                base.append(Long.toString(flight.getDeparture()));
            }
        }

        base.append(getDirectFlights().get(getDirectFlights().size() - 1).getAirline());

        return MD5.getInstance().hash(base.toString());
    }

    public boolean isInFavorites() {
        return inFavorites;
    }

    public void setInFavorites(boolean inFavorites) {
        this.inFavorites = inFavorites;
    }

    /**
     * A null return list is the only one-way marker; an empty list counts as a return trip.
     */
    public boolean withoutReturn() {
        return (returnFlights == null);
    }

    public String getOriginIata() {
        return directFlights.get(0).getOrigin();
    }

    public String getDestinationIata() {
        return directFlights.get(directFlights.size() - 1).getDestination();
    }

    /**
     * This and the other return getters dereference returnFlights, so call them only when
     * withoutReturn() is false.
     */
    public String getReturnOriginIata() {
        return returnFlights.get(0).getOrigin();
    }

    public String getReturnDestinationIata() {
        return returnFlights.get(returnFlights.size() - 1).getDestination();
    }

    public Long getDeparture() {
        return directFlights.get(0).getDeparture();
    }

    public Long getArrival() {
        return directFlights.get(directFlights.size() - 1).getArrival();
    }

    public Long getReturnDeparture() {
        return returnFlights.get(0).getDeparture();
    }

    public Long getReturnArrival() {
        return returnFlights.get(returnFlights.size() - 1).getArrival();
    }

    /**
     * Legs minus one: three legs give two transfers.
     */
    public int getTransferCount() {
        return directFlights.size() - 1;
    }

    public int getReturnTransferCount() {
        return returnFlights.size() - 1;
    }

    /**
     * Unlike getTicketDuration, the time between legs comes from the timestamps rather than the
     * delay field.
     */
    public int getDurationInMinutes() {
        if (returnFlights == null) {
            return getDirectDurationInMinutes();
        }

        return getDirectDurationInMinutes() + getReturnDurationInMinutes();
    }

    public List<OldFlightData> getDirectFlights() {
        return directFlights;
    }

    public void setDirectFlights(List<OldFlightData> direct_flights) {
        this.directFlights = direct_flights;
    }

    public List<OldFlightData> getReturnFlights() {
        return returnFlights;
    }

    public void setReturnFlights(List<OldFlightData> return_flights) {
        this.returnFlights = return_flights;
    }

    /**
     * Returns a new list with the direct legs followed by the return legs; directFlights must be
     * non-null.
     */
    public List<OldFlightData> getAllFlights() {
        List<OldFlightData> allFlights = new ArrayList<>();

        allFlights.addAll(directFlights);
        if (returnFlights != null) {
            allFlights.addAll(returnFlights);
        }

        return allFlights;
    }

    public boolean isOnlyAgenciesWithMobileInterface() {
        return onlyAgenciesWithMobileInterface;
    }

    public void setOnlyAgenciesWithMobileInterface(boolean onlyAgenciesWithMobileInterface) {
        this.onlyAgenciesWithMobileInterface = onlyAgenciesWithMobileInterface;
    }

    /**
     * Rounds half up (99.5 gives 100), while getPrice truncates (99.9 gives 99).
     */
    public Integer getTotal() {
        return Long.valueOf(Math.round(total)).intValue();
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    /**
     * Falls back to the unfiltered nativePrices until setFilteredNativePrices is called.
     */
    public Map<String, Double> getFiltredNativePrices() {
        return filteredNativePrices == null ? getNativePrices() : filteredNativePrices;
    }

    public void setFilteredNativePrices(Map<String, Double> filtredNativePrices) {
        // Copies the entries into a new map, so later changes to the argument do not reach this
        // ticket; a null argument throws in putAll.
        this.filteredNativePrices = new HashMap<>();
        this.filteredNativePrices.putAll(filtredNativePrices);
    }

    public Integer getTotalWithFilters() {
        return Long.valueOf(Math.round(totalWithFilters)).intValue();
    }

    public void setTotalWithFilters(Double totalWithFilters) {
        this.totalWithFilters = totalWithFilters;
    }

    public Map<String, Double> getNativePrices() {
        return nativePrices;
    }

    public void setNativePrices(Map<String, Double> native_prices) {
        this.nativePrices = native_prices;
    }

    public Map<String, Integer> getOrderUrls() {
        return orderUrls;
    }

    public void setOrderUrls(Map<String, Integer> order_urls) {
        this.orderUrls = order_urls;
    }

    /**
     * Each gap is the next leg's departure minutes minus the previous leg's arrival minutes, each
     * truncated first. An arrival at 36000 s (600 min) and a departure at 41400 s (690 min) give
     * 90. With one leg the loop never runs, so MIN stays Integer.MAX_VALUE and MAX stays
     * Integer.MIN_VALUE, and callers must read that as no stopover.
     */
    public Map<String, Integer> getDirectMinAndMaxStopOverDurationInMinutes() {
        Map<String, Integer> stopoverDuration = new HashMap<>();
        stopoverDuration.put(MIN, Integer.MAX_VALUE);
        stopoverDuration.put(MAX, Integer.MIN_VALUE);
        for (int i = 1; i < directFlights.size(); i++) {
            stopoverDuration.put(
                    MIN,
                    Math.min(
                            stopoverDuration.get(MIN),
                            (directFlights.get(i).getDepartureInMinutes().intValue() - directFlights.get(i - 1).getArrivalInMinutes().intValue())
                    )
            );

            stopoverDuration.put(
                    MAX,
                    Math.max(
                            stopoverDuration.get(MAX),
                            (directFlights.get(i).getDepartureInMinutes().intValue() - directFlights.get(i - 1).getArrivalInMinutes().intValue())
                    )
            );
        }
        return stopoverDuration;
    }

    public Map<String, Integer> getReturnMinAndMaxStopOverDurationInMinutes() {

        // One-way tickets return null here instead of a map.
        if (returnFlights == null) {
            return null;
        }

        Map<String, Integer> stopoverDuration = new HashMap<>();
        stopoverDuration.put(MIN, Integer.MAX_VALUE);
        stopoverDuration.put(MAX, Integer.MIN_VALUE);
        for (int i = 1; i < returnFlights.size(); i++) {
            stopoverDuration.put(
                    MIN,
                    Math.min(
                            stopoverDuration.get(MIN),
                            (returnFlights.get(i).getDepartureInMinutes().intValue() - returnFlights.get(i - 1).getArrivalInMinutes().intValue())
                    )
            );

            stopoverDuration.put(
                    MAX,
                    Math.max(
                            stopoverDuration.get(MAX),
                            (returnFlights.get(i).getDepartureInMinutes().intValue() - returnFlights.get(i - 1).getArrivalInMinutes().intValue())
                    )
            );
        }
        return stopoverDuration;
    }

    /**
     * Adds each leg's duration and each gap between legs: a 120-minute leg arriving at minute 600,
     * then a 90-minute leg leaving at minute 690, give 120 + 90 + 90 = 300.
     */
    public int getDirectDurationInMinutes() {
        int duration = 0;
        for (int i = 0; i < directFlights.size(); i++) {
            duration += directFlights.get(i).getDuration();
            if (i != 0) {
                duration += directFlights.get(i).getDepartureInMinutes() - directFlights.get(i - 1).getArrivalInMinutes();
            }
        }
        return duration;
    }

    public int getReturnDurationInMinutes() {
        int duration = 0;
        if (returnFlights != null) {
            for (int i = 0; i < returnFlights.size(); i++) {
                duration += returnFlights.get(i).getDuration();
                if (i != 0) {
                    duration += returnFlights.get(i).getDepartureInMinutes() - returnFlights.get(i - 1).getArrivalInMinutes();
                }
            }
        }
        return duration;
    }

    //Дополняем специальный хэш недостающими аэропортами из общего хэша
    public Map<String, AirportData> addMissingAirportsToHashMap(Map<String, AirportData> outputHashMap, Map<String, AirportData> inputHashMap) {
        // Adds each origin and destination that outputHashMap lacks, taking the value from
        // inputHashMap; a key missing from the input is stored with a null value and then counts
        // as present. The output map is changed in place and returned.
        for (OldFlightData flightData : this.getAllFlights()) {
            if (flightData.getOrigin() != null && !outputHashMap.containsKey(flightData.getOrigin())) {
                outputHashMap.put(flightData.getOrigin(), inputHashMap.get(flightData.getOrigin()));
            }
            if (flightData.getDestination() != null && !outputHashMap.containsKey(flightData.getDestination())) {
                outputHashMap.put(flightData.getDestination(), inputHashMap.get(flightData.getDestination()));
            }
        }
        return outputHashMap;
    }

    public Map<String, AirlineData> addMissingAirlinesToHashMap(Map<String, AirlineData> outputHashMap, Map<String, AirlineData> inputHashMap) {
        // Only the main airline is merged; the airlines of individual legs are not looked at.
        if (mainAirline != null && !outputHashMap.containsKey(mainAirline)) {
            outputHashMap.put(mainAirline, inputHashMap.get(mainAirline));
        }
        return outputHashMap;
    }

    public boolean isCorrect(boolean withReturn) {
        // Requires a total, non-empty price and order URL maps, and non-empty direct legs; return
        // legs are checked only when withReturn is true.
        return (total != null && nativePrices != null && nativePrices.size() != 0
                && orderUrls != null && orderUrls.size() != 0
                && directFlights != null && directFlights.size() != 0
                && (!withReturn || (returnFlights != null && returnFlights.size() != 0)));
    }

    /**
     * @return total price of the ticket
     */
    public int getPrice() {
        return total.intValue();
    }

    /**
     * @return iata code of main airline
     */
    public String getMainAirline() {
        return mainAirline;
    }

    public void setMainAirline(String main_airline) {
        this.mainAirline = main_airline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // total and totalWithFilters are unboxed and both maps are read, so all four must be
        // non-null. Each value is written next to its key, so map iteration order does not matter.
        dest.writeDouble(total);
        dest.writeDouble(totalWithFilters);
        dest.writeInt(nativePrices.size());
        for (String gate : nativePrices.keySet()) {
            dest.writeString(gate);
            dest.writeDouble(nativePrices.get(gate));
        }
        dest.writeInt(orderUrls.size());
        for (String gate : orderUrls.keySet()) {
            dest.writeString(gate);
            dest.writeInt(orderUrls.get(gate));
        }
        dest.writeTypedList(directFlights);
        dest.writeTypedList(returnFlights);
        dest.writeString(mainAirline);

    }

    /**
     * Multiplies the ratio of durations by the ratio of rounded totals, all in float: twice the
     * duration and twice the price of the reference ticket give 4.0, or 6.0 when a short delay
     * adds 2. A reference duration of 0 gives infinity or NaN instead of an exception.
     */
    public double getRating(TicketData firstTicketInList) {
        float totalDuration = getTicketDuration(this);
        float firstTotalDuration = getTicketDuration(firstTicketInList);
        int total = this.getTotal();
        int firstTotal = firstTicketInList.getTotal();
        double rating = totalDuration / firstTotalDuration * total / firstTotal;
        if (this.hasShortDelay()) {
            rating += 2.0;
        }
        return rating;
    }

    /**
     * A short delay is any non-null delay from 1 to 59 on any direct or return leg.
     */
    private boolean hasShortDelay() {
        for (OldFlightData flightData : getAllFlights()) {
            if (flightData.getDelay() != null && flightData.getDelay() != 0 && flightData.getDelay() < 60) {
                return true;
            }
        }
        return false;
    }
}
