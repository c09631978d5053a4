/*
 * Holds the parameters of a flight search request (passengers, trip class, route segments, locale,
 * host and flags) as Gson-exposed fields, and derives values from them. setupMarker fills the
 * marker from UserIdentificationPrefs for the current source. setupSignature builds and stores a
 * signature from the current field values plus the stored auth token; because the signature is
 * stored rather than recomputed, it must be set up again after any parameter change.
 * isComplexSearch and getIatas classify the route from the segment list, and getCopy starts a new
 * request that shares the original's segments and passengers.
 */
package ru.cyvatix.core.search.params;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

import ru.cyvatix.core.CyvatixSDK;
import ru.cyvatix.core.http.api.MApiParams;
import ru.cyvatix.core.identification.UserIdentificationPrefs;
import ru.cyvatix.core.locale.LocaleUtil;
import ru.cyvatix.core.search.SearchApi;
import ru.cyvatix.core.utils.CoreDefined;

public class SearchParams extends MApiParams {
    public static final String TRIP_CLASS_ECONOMY = "Y";
    public static final String TRIP_CLASS_BUSINESS = "C";
    public static final String TRIP_CLASS_PREMIUM_ECONOMY_VALUE = "W";
    public static final String SEARCH_PARAMS_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Placeholder replaced by the zero-based segment index when signature keys are built, so
     * SEARCH_PARAM_DATE for the second segment becomes search[params_attributes][segment_1][date].
     */
    public static final String SEGMENT_NUMBER = "<SEGMENT_NUMBER>";
    /**
     * Within this class these names serve only as keys of the signature map, and their string
     * order fixes the order of values in the signature.
     */
    public static final String SEARCH_PARAM_HOST = "search[params_attributes][host]";
    public static final String SEARCH_PARAM_KNOW_ENGLISH = "search[params_attributes][know_english]";
    public static final String SEARCH_PARAM_DESTINATION_IATA = "search[params_attributes][segment_" + SEGMENT_NUMBER + "][destination_iata]";
    public static final String SEARCH_PARAM_ORIGIN_IATA = "search[params_attributes][segment_" + SEGMENT_NUMBER + "][origin_iata]";
    public static final String SEARCH_PARAM_DATE = "search[params_attributes][segment_" + SEGMENT_NUMBER + "][date]";
    public static final String SEARCH_PARAM_MARKER = "search[params_attributes][markerWithSource]";
    public static final String SEARCH_PARAM_TRIP_CLASS = "search[params_attributes][trip_class]";
    public static final String SEARCH_PARAM_ADULTS = "search[params_attributes][passengers][adults]";
    public static final String SEARCH_PARAM_CHILDREN = "search[params_attributes][passengers][children]";
    public static final String SEARCH_PARAM_INFANTS = "search[params_attributes][passengers][infants]";
    public static final String SEARCH_PARAM_RANGE = "search[params_attributes][range]";
    public static final String SEARCH_PARAM_LOCALE = "search[params_attributes][locale]";
    /**
     * Serialized as "marker"; filled by setupMarker or by the setter.
     */
    @SerializedName("marker")
    @Expose
    private String markerWithSource;
    @Expose
    private Passengers passengers;
    @SerializedName("trip_class")
    @Expose
    private String tripClass;
    /**
     * Read from the SDK context at construction, so CyvatixSDK must hold a context before any
     * SearchParams is created.
     */
    @Expose
    private String host = CoreDefined.getHost(CyvatixSDK.getInstance().getContext());
    /**
     * Kept as "true"/"false" strings so the value can go into the signature map as is;
     * isKnowEnglish and setKnowEnglish convert at the boundary.
     */
    @SerializedName("know_english")
    @Expose
    private String knowEnglish = Boolean.toString(false);
    @Expose
    private List<Segment> segments = new ArrayList<>();
    @Expose
    private String locale = LocaleUtil.getServerSupportedLocale();
    @Expose
    private String range = Boolean.toString(false);

    /**
     * Assigned only by setupSignature, so it stays null until that runs.
     */
    @Expose
    private String signature;
    private Integer search_cache_time;
    private String source;
    /**
     * Cache for isComplexSearch, where null means not yet computed; nothing resets it, so segment
     * changes after the first call are not reflected.
     */
    private Boolean isComplexSearch = null;

    /**
     * Converts a legacy integer trip class to its string form
     *
     * @return TRIP_CLASS_* constant string value
     */
    public static String convertToNewTripClass(int oldTripClass) {
        String newTripClass;
        // Unknown codes fall back to economy, so 5 gives "Y", the same as 0.
        switch (oldTripClass) {
            case -1:
                newTripClass = TRIP_CLASS_PREMIUM_ECONOMY_VALUE;
                break;
            case 0:
                newTripClass = TRIP_CLASS_ECONOMY;
                break;
            case 1:
                newTripClass = TRIP_CLASS_BUSINESS;
                break;
            default:
                newTripClass = TRIP_CLASS_ECONOMY;
                break;
        }
        return newTripClass;
    }

    public boolean isKnowEnglish() {
        return Boolean.parseBoolean(knowEnglish);
    }

    public void setKnowEnglish(boolean knowEnglish) {
        this.knowEnglish = Boolean.toString(knowEnglish);
    }

    @NotNull
    public String getHost() {
        return host;
    }

    public String getMarkerWithSource() {
        return markerWithSource;
    }

    public void setMarkerWithSource(String markerWithSource) {
        this.markerWithSource = markerWithSource;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public void setSegments(List<Segment> segments) {
        this.segments = segments;
    }

    public String getTripClass() {
        return tripClass;
    }

    public void setTripClass(String tripClass) {
        this.tripClass = tripClass;
    }

    public String getSignature() {
        return signature;
    }

    public Passengers getPassengers() {
        return passengers;
    }

    public void setPassengers(Passengers passengers) {
        this.passengers = passengers;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setupSignature() {
        signature = generateSignature();
    }

    /**
     * Collects the request values into a map keyed by their form-field names, then joins the auth
     * token and the values in ascending key order before passing the result to encodeParam. With
     * one segment and all fields set the string is
     * token:host:false:locale:marker:adults:children:infants:false:date:destination:origin:tripClass.
     * This follows from the key order host < know_english < locale < markerWithSource < passengers
     * < range < segment < trip_class.
     */
    private String generateSignature() {
        final TreeMap<String, String> params = new TreeMap<>();
        params.put(SEARCH_PARAM_KNOW_ENGLISH, knowEnglish);
        params.put(SEARCH_PARAM_RANGE, range);
        if (getTripClass() != null) {
            params.put(SEARCH_PARAM_TRIP_CLASS, getTripClass());
        }
        if (getHost() != null) {
            params.put(SEARCH_PARAM_HOST, getHost());
        }
        if (getLocale() != null) {
            params.put(SEARCH_PARAM_LOCALE, getLocale());
        }
        if (getPassengers() != null) {
            params.put(SEARCH_PARAM_INFANTS, Integer.toString(getPassengers().getInfants()));
            params.put(SEARCH_PARAM_CHILDREN, Integer.toString(getPassengers().getChildren()));
            params.put(SEARCH_PARAM_ADULTS, Integer.toString(getPassengers().getAdults()));
        }
        // The index is substituted into the key and keys compare as strings, so with eleven or
        // more segments segment_10 sorts before segment_2.
        for (int i = 0; i < segments.size(); i++) {
            if (segments.get(i).getOrigin() != null) {
                params.put(SEARCH_PARAM_ORIGIN_IATA.replace(SEGMENT_NUMBER, Integer.toString(i)), segments.get(i).getOrigin());
            }
            if (segments.get(i).getDestination() != null) {
                params.put(SEARCH_PARAM_DESTINATION_IATA.replace(SEGMENT_NUMBER, Integer.toString(i)), segments.get(i).getDestination());
            }
            if (segments.get(i).getDate() != null) {
                params.put(SEARCH_PARAM_DATE.replace(SEGMENT_NUMBER, Integer.toString(i)), segments.get(i).getDate());
            }
        }
        // The marker in the signature is looked up again for the current source rather than taken
        // from the markerWithSource field.
        UserIdentificationPrefs userIdentificationPrefs = new UserIdentificationPrefs(getContext());
        String markerWithSource = userIdentificationPrefs.getMarkerWithSource(getSource());
        if (markerWithSource != null) {
            params.put(SEARCH_PARAM_MARKER, markerWithSource);
        }

        // auth token followed by parameter values in key order, separated by ':'
        StringBuilder paramsStringBuilder = new StringBuilder();
        paramsStringBuilder.append(userIdentificationPrefs.getAuthToken()).append(":");

        for (String key : new TreeSet<>(params.keySet())) {
            paramsStringBuilder.append(params.get(key)).append(":");
        }

        // Drops the trailing ':' left by the loop; the builder always holds at least the token's
        // separator, so its length is never zero here.
        return encodeParam(paramsStringBuilder.substring(0, paramsStringBuilder.length() - 1));
    }

    public void addSegment(Segment segment) {
        segments.add(segment);
    }

    private Segment createSegment(String origin, String destination, String date) {
        Segment segment = new Segment();
        segment.setOrigin(origin);
        segment.setDestination(destination);
        segment.setDate(date);
        return segment;
    }

    public void addSegment(String origin, String destination, String date) {
        segments.add(createSegment(origin, destination, date));
    }

    /**
     * Needs a context already set on this object, because the prefs are built from getContext().
     */
    public void setupMarker() {
        UserIdentificationPrefs userIdentificationPrefs = new UserIdentificationPrefs(getContext());
        markerWithSource = userIdentificationPrefs.getMarkerWithSource(getSource());
    }

    /**
     * Position must lie within 0..size; later segments shift up, which also changes their
     * index-based signature keys.
     */
    public void addSegment(int position, String origin, String destination, String date) {
        segments.add(position, createSegment(origin, destination, date));
    }

    /**
     * Checks whether the search is neither one-way nor a simple round trip.
     * The result is cached.
     *
     * @return true - it`s complex search
     */
    public boolean isComplexSearch() {
        // Needs at least one segment: an empty list falls into the two-segment branch, where
        // segments.get(0) fails.
        if (isComplexSearch == null) {
            if (segments.size() > 2) {
                isComplexSearch = true;
            } else if (segments.size() == 1) {
                isComplexSearch = false;
            } else {
                // Two segments form a simple round trip only when they mirror each other: MOW→LED
                // then LED→MOW gives false, while MOW→LED then LED→AER gives true.
                if (segments.get(0).getOrigin().equals(segments.get(1).getDestination())
                        && segments.get(0).getDestination().equals(segments.get(1).getOrigin())) {
                    isComplexSearch = false;
                } else {
                    isComplexSearch = true;
                }
            }
        }
        return isComplexSearch;
    }

    /**
     * The copy gets the same segments list and passengers object by reference, so adding a segment
     * through either object changes both. Marker, knowEnglish, signature and cache time are not
     * carried over, and host and locale are taken from the defaults again.
     */
    public SearchParams getCopy() {
        SearchParams searchParams = new SearchParams();
        searchParams.setContext(getContext());
        searchParams.setTripClass(getTripClass());
        searchParams.setSegments(getSegments());
        searchParams.setPassengers(getPassengers());
        searchParams.setSource(getSource());
        return searchParams;
    }

    public Integer getSearchCacheTime() {
        // An unset value means SearchApi.DEFAULT_SEARCH_CACHE_TIME; an explicit value, including
        // 0, is returned as given.
        return search_cache_time == null ? SearchApi.DEFAULT_SEARCH_CACHE_TIME : search_cache_time;
    }

    public void setSearchCacheTime(Integer search_cache_time) {
        this.search_cache_time = search_cache_time;
    }

    public boolean kidsSearch() {
        if (passengers != null) {
            // True when any child or infant is booked, e.g. 2 adults and 1 infant; a missing
            // passengers object gives false.
            return passengers.getChildren() != 0 || passengers.getInfants() != 0;
        }
        return false;
    }

    /**
     * Return search iatas
     *
     * @return list of iatas
     */
    public List<String> getIatas() {
        List<String> iatas = new ArrayList<>();

        // Flattens the route into a chain of airports, adding a segment's origin only when it does
        // not continue from the previous destination: MOW→LED, LED→AER, KZN→MOW gives [MOW, LED,
        // AER, KZN, MOW].
        if (isComplexSearch()) {
            Segment previous = null;
            for (Segment segment : segments) {
                if (previous == null || !previous.getDestination().equals(segment.getOrigin())) {
                    iatas.add(segment.getOrigin());
                }
                iatas.add(segment.getDestination());
                previous = segment;
            }
        } else {
            // A simple route reports only the first segment's endpoints, so the round trip
            // MOW→LED, LED→MOW gives [MOW, LED].
            iatas.add(segments.get(0).getOrigin());
            iatas.add(segments.get(0).getDestination());
        }

        return iatas;

    }
}
