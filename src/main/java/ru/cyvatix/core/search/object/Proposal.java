/*
 * Holds one flight offer as Gson fills it from the fields marked @Expose, plus client-side state
 * such as the favorite flag, filtered prices and ranking tags. Each segment holds an ordered list
 * of flights. Most derived values walk those lists, including stop airports, layover ranges,
 * per-leg durations, timestamps, the MD5-based id and the mail sign, so segments must be set
 * before any of them is called. getAllFlights and generateId cache their first result, so
 * replacing segments later does not change what those two return. Prices live in the terms map,
 * and a filtered copy takes precedence when one has been set.
 */
package ru.cyvatix.core.search.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.jetbrains.annotations.Nullable;

import ru.cyvatix.core.http.utils.MD5;
import ru.cyvatix.core.search.params.Passengers;

public class Proposal {

	/**
	 * Codes stored in bestProposalTypes through addBestProposalType and addBestProposalTypes.
	 */
	public static final int KIDS_TICKET_TYPE = 0;
	public static final int CHEAPEST_TICKET_TYPE = 1;
	public static final int BEST_TICKET_TYPE = 2;
    public static final int FASTEST_TICKET_TYPE = 3;

	/**
	 * Keys of the maps returned by the two stopover-range methods.
	 */
	public static final String MIN = "min";
	public static final String MAX = "max";

	/**
	 * Filled on the first generateId call and returned as is on every later call.
	 */
	private String proposalHash;
	private boolean inFavorites = false;
	@Expose
	@SerializedName(value = "is_direct")
	private boolean isDirect;
	@Expose
	@SerializedName("max_stop_duration")
	private int maxStopDuration;
	@Expose
	@SerializedName("min_stop_duration")
	private int minStopDuration;
	@Expose
	@SerializedName("max_stops")
	private int maxStops;
	@Expose
	@SerializedName("segment_durations")
	private List<Integer> segmentDurations;
	@Expose
	@SerializedName("segments_airports")
	private List<List<String>> segmentsAirports;
	@Expose
	@SerializedName("segments_time")
	private List<List<Long>> segmentsTime;
	@Expose
	private Map<String, Terms> terms;
	@Expose
	@SerializedName("total_duration")
	private int totalDuration;
	@Expose
	@SerializedName("validating_carrier")
	private String validatingCarrier;
	@Expose
	@SerializedName("segment")
	private List<ProposalSegment> segments;
	/**
	 * Written by createSignFromEmail, or directly through its setter.
	 */
	private String proposalHashFromMail;
	@Expose
	private String sign;
	private long bestPrice;
	private long oldPrice;
	private boolean magic = false;
	private boolean isTrusted = false;

    /**
     * Cache built by getAllFlights; the copy constructor and setTrustedProposalData share it by
     * reference.
     */
    private List<Flight> allFlights;
    private long bestPriceWithFilters;
    /**
     * Filtered price map set by setFilteredNativePrices; while it is null, getFiltredNativePrices
     * falls back to terms.
     */
    private Map<String, Terms> filtredTerms;
    /**
     * Ranking tags using the *_TICKET_TYPE codes; it stays null until a tag is added.
     */
    private List<Integer> bestProposalTypes;

    public Proposal() {

    }

	/**
	 * Only terms gets a new HashMap, whose Terms values are still shared. Segments, the lists, the
	 * flights cache and filtredTerms are shared by reference, so changing one of those lists shows
	 * in both objects. proposalHash, proposalHashFromMail, isTrusted and bestProposalTypes are not
	 * copied and start at their defaults.
	 */
	public Proposal(Proposal other) {
		this.inFavorites = other.inFavorites;
		this.isDirect = other.isDirect;
		this.maxStopDuration = other.maxStopDuration;
		this.minStopDuration = other.minStopDuration;
		this.maxStops = other.maxStops;
		this.segments = other.segments;
		this.segmentDurations = other.segmentDurations;
		this.segmentsAirports = other.segmentsAirports;
		this.segmentsTime = other.segmentsTime;
		if (other.terms != null) this.terms = new HashMap<String, Terms>(other.terms);
		this.totalDuration = other.totalDuration;
		this.validatingCarrier = other.validatingCarrier;
		this.sign = other.sign;
		this.bestPrice = other.bestPrice;
		this.oldPrice = other.oldPrice;
        this.allFlights = other.allFlights;
        this.bestPriceWithFilters = other.bestPriceWithFilters;
        this.filtredTerms = other.filtredTerms;
		this.magic = other.magic;
	}

	public boolean isDirect() {
		return isDirect;
	}

	public void setIsDirect(boolean isDirect) {
		this.isDirect = isDirect;
	}

	public int getMaxStopDuration() {
		return maxStopDuration;
	}

	public void setMaxStopDuration(int maxStopDuration) {
		this.maxStopDuration = maxStopDuration;
	}

	public int getMaxStops() {
		return maxStops;
	}

	public void setMaxStops(int maxStops) {
		this.maxStops = maxStops;
	}

	public List<Integer> getSegmentDurations() {
		return segmentDurations;
	}

	public void setSegmentDurations(List<Integer> segmentDurations) {
		this.segmentDurations = segmentDurations;
	}

	/**
	 * Collecting into a set means an airport used as a stop in several segments appears once. The
	 * result follows HashSet iteration order. Example: flights A→B and B→C give [B].
	 */
	public List<String> getStopsAirports() {
		Set<String> airports = new HashSet<String>();
		for (ProposalSegment segment : segments) {
			airports.addAll(getStopsStringArray(segment.getFlights()));
		}

		List<String> result = new ArrayList<String>();
		result.addAll(airports);
		return result;
	}

	/**
	 * Returns the arrival of every flight except the last, which are the connection points. One
	 * flight, or no flights, gives an empty list.
	 */
	private List<String> getStopsStringArray(List<Flight> flights) {
		List<String> stops = new ArrayList<String>();
		if (flights.size() == 1) {
			return stops;
		}
		for (int i = 0; i < flights.size(); i++) {
			if (i != flights.size() - 1) {
				stops.add(flights.get(i).getArrival());
			}
		}
		return stops;
	}

	public Map<String, Terms> getTerms() {
		return terms;
	}

	public void setTerms(Map<String, Terms> terms) {
		this.terms = terms;
	}

	public int getTotalDuration() {
		return totalDuration;
	}

	public void setTotalDuration(int totalDuration) {
		this.totalDuration = totalDuration;
	}

	public String getValidatingCarrier() {
		return validatingCarrier;
	}

	public void setValidatingCarrier(String validatingCarrier) {
		this.validatingCarrier = validatingCarrier;
	}

	public List<ProposalSegment> getSegments() {
		return segments;
	}

	public void setSegments(List<ProposalSegment> segments) {
		this.segments = segments;
	}

	public List<List<String>> getSegmentsAirports() {
		return segmentsAirports;
	}

	public void setSegmentsAirports(List<List<String>> segmentsAirports) {
		this.segmentsAirports = segmentsAirports;
	}

	public List<List<Long>> getSegmentsTime() {
		return segmentsTime;
	}

	public void setSegmentsTime(List<List<Long>> segmentsTime) {
		this.segmentsTime = segmentsTime;
	}

	public boolean isMagic() {
		return magic;
	}

	public void setMagic(boolean magic) {
		this.magic = magic;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public long getBestPrice() {
		return bestPrice;
	}

	public void setBestPrice(long bestPrice) {
		this.bestPrice = bestPrice;
	}

	/**
	 * A proposal counts as usable only when it has at least one segment and at least one price
	 * term.
	 */
	public boolean isCorrect() {
		if (segments == null || segments.size() == 0) {
			return false;
		} else return !((terms == null) || (terms.size() == 0));
	}

	@Override
	public boolean equals(Object o) {
		return sign.equals(((Proposal) o).getSign());
	}

    /**
     * Flattens the flights in segment order on the first call. Later calls return that same cached
     * list, even if segments has been replaced since.
     */
    public List<Flight> getAllFlights() {
        if (allFlights == null) {
            allFlights = new ArrayList<>();
            for (ProposalSegment s : segments) {
                allFlights.addAll(s.getFlights());
            }
        }
        return allFlights;
    }

    public List<Flight> getSegmentFlights(int segmentIndex) {
        return segments.get(segmentIndex).getFlights();
    }

    public long getTotalWithFilters() {
        return bestPriceWithFilters;
    }

    public void setTotalWithFilters(long bestPriceWithFilters) {
        this.bestPriceWithFilters = bestPriceWithFilters;
    }

    /**
     * Prefers the filtered prices when they have been set, otherwise returns the raw terms map.
     */
    public Map<String, Terms> getFiltredNativePrices() {
        return filtredTerms == null ? getNativePrices() : filtredTerms;
    }

    /**
     * Copies the entries into a fresh HashMap, so later changes to the argument map don't reach
     * this proposal; the Terms values themselves are shared.
     */
    public void setFilteredNativePrices(Map<String, Terms> nativePrices) {
        filtredTerms = new HashMap<>();
        filtredTerms.putAll(nativePrices);
    }

    public Map<String, Terms> getNativePrices() {
        return terms;
    }

    /**
     * For each consecutive pair of flights in the first segment, the layover is the next departure
     * minus the previous arrival, in minutes. Example: arrival 600 and departure 690 give 90. With
     * a single flight no pair is checked, so MIN stays Integer.MAX_VALUE and MAX stays
     * Integer.MIN_VALUE, and callers must read those values as "no stops".
     */
    public Map<String, Integer> getDirectMinAndMaxStopOverDurationInMinutes(){
        Map<String, Integer> minAndMaxStopover = new HashMap<>();
        minAndMaxStopover.put(MIN, Integer.MAX_VALUE);
        minAndMaxStopover.put(MAX, Integer.MIN_VALUE);

        List<Flight> flights = getSegmentFlights(0);

        int departureInMinutes, arrivalInMinutes, currentStopoverDuration;
        for (int i = 1; i < flights.size(); i++) {
            departureInMinutes = flights.get(i).getDepartureInMinutes().intValue();
            arrivalInMinutes = flights.get(i - 1).getArrivalInMinutes().intValue();
            currentStopoverDuration = departureInMinutes - arrivalInMinutes;
            minAndMaxStopover.put(MIN, Math.min(minAndMaxStopover.get(MIN), currentStopoverDuration));
            minAndMaxStopover.put(MAX, Math.max(minAndMaxStopover.get(MAX), currentStopoverDuration));
        }

        return minAndMaxStopover;
    }

    /**
     * Same computation as the outbound version, applied to the second segment. Returns null when
     * there are fewer than two segments.
     */
    public Map<String, Integer> getReturnMinAndMaxStopOverDurationInMinutes(){
        if (segments.size() < 2) return null;
        Map<String, Integer> minAndMaxStopover = new HashMap<>();
        minAndMaxStopover.put(MIN, Integer.MAX_VALUE);
        minAndMaxStopover.put(MAX, Integer.MIN_VALUE);

        List<Flight> flights = getSegmentFlights(1);

        int departureInMinutes, arrivalInMinutes, currentStopoverDuration;
        for (int i = 1; i < flights.size(); i++) {
            departureInMinutes = flights.get(i).getDepartureInMinutes().intValue();
            arrivalInMinutes = flights.get(i - 1).getArrivalInMinutes().intValue();
            currentStopoverDuration = departureInMinutes - arrivalInMinutes;
            minAndMaxStopover.put(MIN, Math.min(minAndMaxStopover.get(MIN), currentStopoverDuration));
            minAndMaxStopover.put(MAX, Math.max(minAndMaxStopover.get(MAX), currentStopoverDuration));
        }

        return minAndMaxStopover;
    }

    /**
     * Adds each flight's duration plus the gap between consecutive flights, taken from the minute
     * timestamps. Example: 120 + (840 − 780 = 60) + 90 = 270.
     */
    public int getDirectDurationInMinutes(){
        List<Flight> flights = getSegmentFlights(0);
        int totalDuration = 0;
        for (int i = 0; i < flights.size(); i++) {
            totalDuration += flights.get(i).getDuration();
            if (i != 0) {
                totalDuration += flights.get(i).getDepartureInMinutes() - flights.get(i - 1).getArrivalInMinutes();
            }
        }

        return totalDuration;
    }

    /**
     * Returns the deserialized total_duration as is, unlike the per-segment methods, which
     * recompute from flights.
     */
    public int getDurationInMinutes(){
        return totalDuration;
    }

    /**
     * Returns 0 unless there are exactly two segments; otherwise sums the second segment the same
     * way as getDirectDurationInMinutes.
     */
    public int getReturnDurationInMinutes() {
        if (segments.size() != 2) {
            return 0;
        }
        int totalDuration = 0;
        List<Flight> flights = getSegmentFlights(1);
        for (int i = 0; i < flights.size(); i++) {
            totalDuration += flights.get(i).getDuration();
            if (i != 0) {
                totalDuration += flights.get(i).getDepartureInMinutes() - flights.get(i - 1).getArrivalInMinutes();
            }
        }
        return totalDuration;
    }

    /**
     * For each departure and arrival code missing from airportsMap, stores the value that
     * allAirportsList holds for that code. Existing entries are kept. The same map passed in is
     * changed and returned.
     */
    public Map<String, AirportData> addMissingAirportsToHashMap(Map<String, AirportData> airportsMap,
                                                                Map<String, AirportData> allAirportsList) {
        for (Flight flight : getAllFlights()) {
            if (flight.getDeparture() != null) {
                if (!airportsMap.containsKey(flight.getDeparture()))
                    airportsMap.put(flight.getDeparture(), allAirportsList.get(flight.getDeparture()));
            }
            if (flight.getArrival() != null) {
                if (!airportsMap.containsKey(flight.getArrival()))
                airportsMap.put(flight.getArrival(), allAirportsList.get(flight.getArrival()));
            }
        }

        return airportsMap;
    }

    /**
     * Only the validating carrier is added; the carriers of individual flights are not looked at.
     */
    public Map<String, AirlineData> addMissingAirlinesToHashMap(Map<String, AirlineData> airlinesMap,
                                                                Map<String, AirlineData> allAirlinesList) {
        if (validatingCarrier != null) {
            if (!airlinesMap.containsKey(validatingCarrier))
                airlinesMap.put(validatingCarrier,allAirlinesList.get(validatingCarrier));
        }
        return airlinesMap;
    }

    /**
     * Local departure of the first flight of the first segment, so both must be non-empty.
     */
    public Long getDeparture(){
        return getSegmentFlights(0).get(0).getLocalDepartureTimestamp();
    }

    public Long getArrival(){
        return getSegmentFlights(0).get(getSegmentFlights(0).size() - 1).getLocalArrivalTimestamp();
    }

    /**
     * Uses the last segment, so for a one-segment proposal the return times equal the outbound
     * times.
     */
    public Long getReturnDeparture(){
        return getSegmentFlights(segments.size() - 1).get(0).getLocalDepartureTimestamp();
    }

    public Long getReturnArrival(){
        return getSegmentFlights(segments.size() - 1).get(getSegmentFlights(segments.size()-1).size() - 1)
                .getLocalArrivalTimestamp();
    }

    /**
     * Adds up getRouteDurationInMinRt over every segment, so connections are measured by each
     * flight's getDelay rather than by timestamp gaps.
     */
    public static int getTicketDuration(Proposal proposal) {
        int duration = 0;
        for (int i = 0; i < proposal.getSegments().size(); i++) {
            duration += getRouteDurationInMinRt(proposal.getSegmentFlights(i));
        }
        return duration;
    }

    /**
     * A null route gives 0. The first flight's delay is skipped, so only connections between
     * flights are counted.
     */
    public static int getRouteDurationInMinRt(List<Flight> route) {
        int duration = 0;
        if (route != null) {
            for (int i = 0; i < route.size(); i++) {
                duration += route.get(i).getDuration();
                if (i > 0) {
                    duration += route.get(i).getDelay();
                }
            }
        }
        return duration;
    }

    /**
     * True when any flight has a non-zero delay under 60 minutes; a zero delay is not counted as a
     * connection.
     */
    private boolean ticketHasShortStops(){
        for (Flight f : getAllFlights())
            if ((f.getDelay() != 0) && (f.getDelay() < 60))
                return true;
        return false;
    }

    /**
     * Multiplies the duration ratio to the reference proposal by the price ratio, then adds 2.0
     * when this proposal has a short connection. Example: 300 vs 200 minutes and price 6000 vs
     * 5000 give 1.5 × 1.2 = 1.8, or 3.8 with a short stop. The arithmetic is done in float, so a
     * zero duration or price in first gives infinity or NaN, not an exception.
     */
    public double getRating(Proposal first){
        float durationK = getTicketDuration(this) / (float) getTicketDuration(first);
        double result = durationK * getBestPrice() / first.getBestPrice();
        if(ticketHasShortStops()){
            result +=2.0d;
        }
        return result;
    }

    /**
     * Joins the first flight's carrier, the three passenger counts, each flight's carrier, number,
     * arrival and departure timestamps, and the carrier of the last flight of the first segment,
     * then hashes the result with MD5. The id is built once, so later calls with other passengers
     * still return the first id.
     */
    public String generateId(Passengers passengers) {
        if (proposalHash == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(getAllFlights().get(0).getOperatingCarrier());

            sb.append(Integer.toString(passengers.getAdults()));
            sb.append(Integer.toString(passengers.getChildren()));
            sb.append(Integer.toString(passengers.getInfants()));

            for (Flight flight : getAllFlights()) {
                sb.append(flight.getOperatingCarrier());
                sb.append(flight.getNumber());
                sb.append(Long.toString(flight.getLocalArrivalTimestamp()));
                sb.append(Long.toString(flight.getLocalDepartureTimestamp()));
            }
            sb.append(segments.get(0)
                    .getFlights()
                    .get(segments.get(0).getFlights().size() - 1)
                    .getOperatingCarrier());
            proposalHash = MD5.getInstance().hash(sb.toString());
        }

        return proposalHash;
    }

    public boolean isInFavorites() {
        return inFavorites;
    }

    public void setInFavorites(boolean inFavorites) {
        this.inFavorites = inFavorites;
    }

    public long getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(long oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getProposalHashFromMail() {
        return proposalHashFromMail;
    }

    public void setProposalHashFromMail(String proposalHashFromMail) {
        this.proposalHashFromMail = proposalHashFromMail;
    }

    /**
     * Builds an id for every flight in every segment, sorts the ids as strings so flight order
     * does not matter, joins them, then appends '_' and the best price. Example: ids "1003SU101"
     * and "0503SU100" with price 5000 give "0503SU1001003SU101_5000".
     */
    public void createSignFromEmail() {
        List<String> proposalSignElements = new LinkedList<>();
        for (int i = 0; i < getSegments().size(); i++) {
            List<Flight> flights = getSegmentFlights(i);
            List<String> signElement = getFlightDirectionIds(flights);
            proposalSignElements.addAll(signElement);
        }
        Collections.sort(proposalSignElements);

        StringBuilder builder = new StringBuilder();
        for (String eachFlightID : proposalSignElements) {
            builder.append(eachFlightID);
        }

        proposalHashFromMail = builder.toString() + '_' + getBestPrice();
    }

    private List<String> getFlightDirectionIds(List<Flight> flights) {
        // A new formatter is made on each call, and it is set to UTC so the stored local timestamp
        // prints its own wall-clock date without a device-zone shift.
        final DateFormat dateFormat = new SimpleDateFormat("ddMM");
        final TimeZone timeZone = TimeZone.getTimeZone("Etc/UTC");
        dateFormat.setTimeZone(timeZone);

        final List<String> result = new ArrayList<>();
        for (int i = 0; i < flights.size(); i++) {
            result.add(getFlightId(flights.get(i), dateFormat, timeZone));
        }

        return result;
    }

    private String getFlightId(Flight flight, DateFormat dateFormat, TimeZone timeZone) {
        final Calendar calendar = Calendar.getInstance(timeZone);
        // Timestamps are in seconds, so they are multiplied by 1000 for Calendar's milliseconds;
        // the multiplication is in long, so it does not overflow.
        calendar.setTimeInMillis(flight.getLocalDepartureTimestamp() * 1000);

        return dateFormat.format(calendar.getTime()) + flight.getOperatingCarrier() + flight.getNumber();
    }

    /**
     * Replaces route and structure data with the other proposal's, keeping this instance's terms,
     * prices, favorite and flag state. The lists and the flights cache are shared by reference.
     */
    public void setTrustedProposalData(Proposal trustedProposalData) {
        this.isDirect = trustedProposalData.isDirect;
        this.maxStopDuration = trustedProposalData.maxStopDuration;
        this.minStopDuration = trustedProposalData.minStopDuration;
        this.maxStops = trustedProposalData.maxStops;
        this.segments = trustedProposalData.segments;
        this.segmentDurations = trustedProposalData.segmentDurations;
        this.segmentsAirports = trustedProposalData.segmentsAirports;
        this.segmentsTime = trustedProposalData.segmentsTime;
        this.totalDuration = trustedProposalData.totalDuration;
        this.validatingCarrier = trustedProposalData.validatingCarrier;
        this.sign = trustedProposalData.sign;
        this.allFlights = trustedProposalData.allFlights;
    }

    public boolean isTrusted() {
        return isTrusted;
    }

    public void setTrusted(boolean trusted) {
        isTrusted = trusted;
    }

    @Nullable
    public List<Integer> getBestProposalTypes() {
        return bestProposalTypes;
    }

    public void setBestProposalTypes(List<Integer> bestProposalTypes) {
        this.bestProposalTypes = bestProposalTypes;
    }

    /**
     * Creates the list on first use, so a tag can be added while the list is null.
     */
    public void addBestProposalType(int bestProposalType) {
        if (bestProposalTypes == null)
            bestProposalTypes = new ArrayList<>();
        bestProposalTypes.add(bestProposalType);
    }

    /**
     * Appends every tag in the given list after any existing ones; duplicates are kept.
     */
    public void addBestProposalTypes(List<Integer> bestProposalTypes) {
        if (this.bestProposalTypes == null)
            this.bestProposalTypes = new ArrayList<>();
        this.bestProposalTypes.addAll(bestProposalTypes);
    }

    /**
     * Resets to null, so getBestProposalTypes returns null until a tag is added again.
     */
    public void cleanBestProposalsTypes() {
        bestProposalTypes = null;
    }

    public int getMinStopDuration() {
        return minStopDuration;
    }
}
