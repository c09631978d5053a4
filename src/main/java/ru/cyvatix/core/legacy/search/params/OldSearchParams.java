/*
 * Holds the fields of an older trip search request and turns them into string request parameters
 * for the API base class. The fields cover airports, dates, passenger counts, class, range and the
 * direct flag. They come either from a SearchParams object or from setters. From SearchParams, the
 * first segment supplies origin, destination and depart date, and a second segment, if present,
 * supplies the return date. getKeyValueParams and getHashMap both render the fields and add a
 * signature built from the user token, marker and search values ordered by parameter key. A cached
 * search hash is cleared by the setters of the fields it covers and is rebuilt lazily by
 * generateSearchParamsHash.
 */
package ru.cyvatix.core.legacy.search.params;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import ru.cyvatix.core.http.HttpUtils;
import ru.cyvatix.core.http.api.MApiParams;
import ru.cyvatix.core.http.utils.CoreDateUtils;
import ru.cyvatix.core.identification.UserIdentificationPrefs;
import ru.cyvatix.core.locale.LocaleUtil;
import ru.cyvatix.core.search.params.Passengers;
import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.core.utils.CoreDefined;

@Deprecated
public class OldSearchParams extends MApiParams {

    /**
     * Numeric codes stored in direct, range and tripClass; premium economy is -1 internally but
     * goes out as the letter in TRIP_CLASS_PREMIUM_ECONOMY_VALUE instead of its number.
     */
    public final static int DIRECT_STOP_OVER = 0;
    public final static int DIRECT_NONSTOP = 1;
    public final static int RANGE_EXACT = 0;
    public final static int RANGE_NEAREST = 1;
    public final static int TRIP_CLASS_ECONOMY = 0;
    public final static int TRIP_CLASS_BUSINESS = 1;
    public final static int TRIP_CLASS_PREMIUM_ECONOMY = -1;

    public final static String TRIP_CLASS_PREMIUM_ECONOMY_VALUE = "W";

    /**
     * Stored depart and return dates are strings in this pattern; formatDate and the Date and
     * Calendar getters parse them with it.
     */
    public static final String SEARCH_PARAMS_DATE_FORMAT = "yyyy-MM-dd";
    public static final String SEARCH_PARAMS_TIME_FORMAT = "HH:mm";

    /**
     * Form keys in nested bracket notation; buildSignature orders its values by these key strings,
     * so renaming a key can change the order of values in the signature.
     */
    public static final String SEARCH_PARAM_ADULTS = "search[params_attributes][adults]";

    public static final String SEARCH_PARAM_CHILDREN = "search[params_attributes][children]";

    public static final String SEARCH_PARAM_INFANTS = "search[params_attributes][infants]";

    public static final String SEARCH_PARAM_DEPART_DATE = "search[params_attributes][depart_date]";

    public static final String SEARCH_PARAM_RETURN_DATE = "search[params_attributes][return_date]";

    public static final String SEARCH_PARAM_TRIP_CLASS = "search[params_attributes][trip_class]";

    public static final String SEARCH_PARAM_DESTINATION_NAME = "search[params_attributes][destination_iata]";

    public static final String SEARCH_PARAM_ORIGIN_NAME = "search[params_attributes][origin_iata]";

    public static final String ACCEPT_LANGUAGE_KEY = "Accept-Language";

    /**
     * Boxed so an unset value is null; getters using String.valueOf render null as the text
     * "null", while getRangeString and getPreinitializeFiltersString call toString and so need a
     * value.
     */
    private Integer tripClass;
    private Integer range;
    private Integer direct;
    private Integer adults;
    private Integer children;
    private Integer infants;
    private String originIata;
    private String destinationIata;
    private Boolean enableApiAuth;
    private String departDate;
    private String returnDate;
    private String source;
    /**
     * Read from LocaleUtil when the object is created; only getKeyValueParams sends it.
     */
    private String locale = LocaleUtil.getLocale();
    private Boolean preinitializeFilters;
    /**
     * Cache for generateSearchParamsHash, where null means rebuild; direct, preinitializeFilters,
     * enableApiAuth, source and locale are not part of the hash, so their setters leave it alone.
     */
    private String searchParamsHash;

    /**
     * Expects at least one segment and a non-null Passengers; range, direct, source and the flags
     * stay unset.
     */
    public OldSearchParams(SearchParams searchParams) {
        this.originIata = searchParams.getSegments().get(0).getOrigin();
        this.destinationIata = searchParams.getSegments().get(0).getDestination();

        // A trip class code other than Y, C or W matches no case and leaves tripClass null, which
        // getTripClassString later treats as economy.
        switch (searchParams.getTripClass()) {
            case "Y":
                tripClass = TRIP_CLASS_ECONOMY;
                break;
            case "C":
                tripClass = TRIP_CLASS_BUSINESS;
                break;
            case "W":
                tripClass = TRIP_CLASS_PREMIUM_ECONOMY;
                break;
        }

        this.departDate = searchParams.getSegments().get(0).getDate();
        // A single segment means a one-way search, so returnDate stays null.
        if (searchParams.getSegments().size() > 1) {
            this.returnDate = searchParams.getSegments().get(1).getDate();
        }

        Passengers passengers = searchParams.getPassengers();
        this.adults = passengers.getAdults();
        this.children = passengers.getChildren();
        this.infants = passengers.getInfants();
    }

    /**
     * @return <code>RANGE_EXACT = 0; RANGE_NEAREST = 1;</code>
     */
    public Integer getRange() {
        return range;
    }

    public void setRange(Integer range) {
        searchParamsHash = null;
        this.range = range;
        this.range = RANGE_EXACT;
    }

    public String getRangeString() {
        return range.toString();
    }

    public String getOriginIata() {
        return originIata;
    }

    public void setOriginIata(String originIata) {
        searchParamsHash = null;
        this.originIata = originIata;
    }

    public String getDestinationIata() {
        return destinationIata;
    }

    public void setDestinationIata(String destinationIata) {
        searchParamsHash = null;
        this.destinationIata = destinationIata;
    }

    /**
     * @return <code>DIRECT_STOP_OVER = 0; DIRECT_NONSTOP = 1; </code>
     */
    public Integer getDirect() {
        return direct;
    }

    /**
     * Does not clear searchParamsHash because direct is not part of that hash.
     */
    public void setDirect(Integer direct) {
        this.direct = direct;
    }

    public String getDirectString() {
        return String.valueOf(direct);
    }

    /**
     * @return <code>TRIP_CLASS_ECONOMY = 0; TRIP_CLASS_BUSINESS = 1; TRIP_CLASS_PREMIUM_ECONOMY = -1; </code>
     */
    public Integer getTripClass() {
        return tripClass;
    }

    public void setTripClass(Integer tripClass) {
        searchParamsHash = null;
        this.tripClass = tripClass;
    }

    public String getTripClassString() {
        // A missing class becomes economy and is stored back, so getTripClass returns 0 afterwards
        // as well.
        if (tripClass == null) {
            tripClass = TRIP_CLASS_ECONOMY;
        }
        // Example: -1 gives "W", 1 gives "1", 0 gives "0".
        if (tripClass == TRIP_CLASS_PREMIUM_ECONOMY) {
            return TRIP_CLASS_PREMIUM_ECONOMY_VALUE;
        } else {
            return String.valueOf(tripClass);
        }
    }

    public String getDepartDate() {
        searchParamsHash = null;
        return departDate;
    }

    public void setDepartDate(String departDate) {
        searchParamsHash = null;
        this.departDate = departDate;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        searchParamsHash = null;
        // An empty string is stored as null so the hash skips it and getHashMap omits the return
        // date key.
        if (returnDate == null || returnDate.isEmpty()) {
            this.returnDate = null;
        } else {
            this.returnDate = returnDate;
        }
    }

    public Integer getInfants() {
        return infants;
    }

    public void setInfants(Integer infants) {
        searchParamsHash = null;
        this.infants = infants;
    }

    public String getInfantsString() {
        return String.valueOf(infants);
    }

    public String getChildrenString() {
        return String.valueOf(children);
    }

    public Integer getChildren() {
        return children;
    }

    public void setChildren(Integer children) {
        searchParamsHash = null;
        this.children = children;
    }

    public Integer getAdults() {
        return adults;
    }

    public void setAdults(Integer adults) {
        searchParamsHash = null;
        this.adults = adults;
    }

    public String getAdultsString() {
        return String.valueOf(adults);
    }

    public OldSearchParams() {

    }

    public Boolean getPreinitializeFilters() {
        return preinitializeFilters;
    }

    public void setPreinitializeFilters(Boolean preinitializeFilters) {
        this.preinitializeFilters = preinitializeFilters;
    }

    public String getPreinitializeFiltersString() {
        return preinitializeFilters.toString();
    }

    public Boolean getEnableApiAuth() {
        return enableApiAuth;
    }

    public void setEnableApiAuth(Boolean enableApiAuth) {
        this.enableApiAuth = enableApiAuth;
    }

    public String getEnableApiAuthString() {
        return String.valueOf(enableApiAuth);
    }

    // token:marker:values sorted by parameter key, encoded
    private String buildSignature() {
        // TreeMap keeps entries sorted by key, so values are taken in key order. After the shared
        // prefix that order is adults, children, depart_date, destination_iata, direct, infants,
        // origin_iata, range, return_date, trip_class.
        Map<String, String> map = new TreeMap<>();

        if (getRangeString() != null) {
            map.put("search[params_attributes][range]", getRangeString());
        }

        if (getOriginIata() != null) {
            map.put(SEARCH_PARAM_ORIGIN_NAME, getOriginIata());
        }

        if (getDestinationIata() != null) {
            map.put(SEARCH_PARAM_DESTINATION_NAME, getDestinationIata());
        }
        if (getDirectString() != null) {
            map.put("search[params_attributes][direct]", getDirectString());
        }

        if (getTripClassString() != null) {
            map.put(SEARCH_PARAM_TRIP_CLASS, getTripClassString());
        }

        if (getDepartDate() != null) {
            map.put(SEARCH_PARAM_DEPART_DATE, getDepartDate());
        }

        if (getReturnDate() != null) {
            map.put(SEARCH_PARAM_RETURN_DATE, getReturnDate());
        }

        if (getInfantsString() != null) {
            map.put(SEARCH_PARAM_INFANTS, getInfantsString());
        }

        if (getChildrenString() != null) {
            map.put(SEARCH_PARAM_CHILDREN, getChildrenString());
        }

        if (getAdultsString() != null) {
            map.put(SEARCH_PARAM_ADULTS, getAdultsString());
        }

        StringBuilder signatureBuilder = new StringBuilder();
        // Token and marker come from the user's stored identification prefs, which are read
        // through the base class context; the marker also depends on source.
        UserIdentificationPrefs userPrefence = new UserIdentificationPrefs(getContext());
        String token = userPrefence.getToken();

        signatureBuilder.append(token).append(":");
        String marker = userPrefence.getMarkerWithSource(getSource());
        // A null or empty marker leaves nothing between the two colons, giving a string such as
        // "tok::1:0:...".
        if (marker != null && marker.length() != 0) {
            signatureBuilder.append(marker);
        }
        signatureBuilder.append(":");
        // Iterates the sorted keys, appending each value followed by a colon.
        Set<String> keys = new TreeSet<>(map.keySet());

        for (String key : keys) {
            String value = map.get(key);
            signatureBuilder.append(value).append(":");
        }
        // Drops the final colon, so "tok:mk:1:0:" becomes "tok:mk:1:0"; at least two colons were
        // appended, so the length is never zero here.
        String signature = signatureBuilder.substring(0, signatureBuilder.length() - 1);

        // The joined string is passed through encodeParam from the base class before use.
        return encodeParam(signature);
    }

    public String generateSearchParamsHash() {
        // The cached value is reused until a tracked setter clears it; an empty string is treated
        // like null.
        if (searchParamsHash == null || searchParamsHash.equals("")) {
            StringBuilder stringBuilder = new StringBuilder();
            // Integer.toString unboxes, so adults, children, infants, tripClass and range must all
            // be set. Values are joined with no separator. Example: adults 1, children 0, infants
            // 0, class 0, range 0, destination "LED", origin "MOW" gives "10000LEDMOW" followed by
            // the depart date.
            stringBuilder.append(Integer.toString(adults))
                    .append(Integer.toString(children))
                    .append(Integer.toString(infants))
                    .append(Integer.toString(tripClass))
                    .append(Integer.toString(range))
                    .append(destinationIata)
                    .append(originIata)
                    .append(departDate);

            if (returnDate != null) {
                stringBuilder.append(returnDate);
            }

            // On failure the stack trace is printed and the old cached value (null or empty) is
            // returned, so the next call tries again.
            try {
                searchParamsHash = encodeParam(stringBuilder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return searchParamsHash;
    }


    private String getSignature() {
        return buildSignature();
    }

    /**
     * The query string is built by HttpUtils from the full key/value map below.
     */
    public String getUrlParams() {
        return HttpUtils.convertParamsToUrl(getKeyValueParams());
    }

    public Map<String, String> getKeyValueParams() {
        // Every key is put even when its value is null, for example the return date of a one-way
        // search. Unlike getHashMap, this map also carries locale and search[marker].
        Map<String, String> map = new HashMap<>();
        map.put("search[params_attributes][range]", getRangeString());
        map.put(SEARCH_PARAM_ORIGIN_NAME, getOriginIata());
        map.put(SEARCH_PARAM_DESTINATION_NAME, getDestinationIata());
        map.put(SEARCH_PARAM_TRIP_CLASS, getTripClassString());
        map.put("search[params_attributes][direct]", getDirectString());
        map.put(SEARCH_PARAM_DEPART_DATE, getDepartDate());
        map.put(SEARCH_PARAM_RETURN_DATE, getReturnDate());
        map.put(SEARCH_PARAM_INFANTS, getInfantsString());
        map.put(SEARCH_PARAM_CHILDREN, getChildrenString());
        map.put(SEARCH_PARAM_ADULTS, getAdultsString());
        map.put("search[preinitialize_filters]", getPreinitializeFiltersString());
        map.put("enable_api_auth", getEnableApiAuthString());
        // The signature is rebuilt and the prefs are read on every call; nothing is cached.
        map.put("signature", getSignature());
        map.put("search[host]", CoreDefined.getHost(getContext()));
        map.put("locale", locale);


        UserIdentificationPrefs userPreferences = new UserIdentificationPrefs(getContext());
        String marker = userPreferences.getMarkerWithSource(getSource());
        // A null marker is sent as an empty string, so the search[marker] key is always present.
        if (marker != null) {
            map.put("search[marker]", marker);
        } else {
            map.put("search[marker]", "");
        }

        return map;
    }

    /**
     * Renders the stored depart date with the caller's format via formatDate.
     */
    public String getDepartDate(SimpleDateFormat dfDate) {
        return formatDate(dfDate, departDate);
    }

    /**
     * Parsed with the stored-date pattern by CoreDateUtils.
     */
    public Date getDepartDateObj() {
        return CoreDateUtils.parseDateString(departDate, SEARCH_PARAMS_DATE_FORMAT);
    }

    public Date getReturnDateObj() {
        return CoreDateUtils.parseDateString(returnDate, SEARCH_PARAMS_DATE_FORMAT);
    }

    public String getReturnDate(SimpleDateFormat dfDate) {
        return formatDate(dfDate, returnDate);
    }

    /**
     * Parses the stored yyyy-MM-dd string, then formats the result with the caller's pattern. A
     * caller pattern of "dd.MM" turns a stored date into day and month only. If the stored text
     * does not parse, an empty string is returned.
     */
    private String formatDate(SimpleDateFormat dfDate, String date) {
        SimpleDateFormat format = new SimpleDateFormat(SEARCH_PARAMS_DATE_FORMAT);
        String s = "";
        Date tempDate;
        try {
            tempDate = format.parse(date);
        } catch (ParseException e) {
            return s;
        }

        s = dfDate.format(tempDate);
        return s;
    }

    public Calendar getDepartCalendarObject() {
        // No depart date gives null instead of a Calendar.
        if (departDate == null) return null;
        // Calendar uses the default time zone and locale, with its time set to the parsed date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(CoreDateUtils.parseDateString(departDate, SEARCH_PARAMS_DATE_FORMAT));
        return calendar;
    }

    public Calendar getReturnCalendarObject() {
        if (returnDate == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(CoreDateUtils.parseDateString(returnDate, SEARCH_PARAMS_DATE_FORMAT));
        return calendar;
    }

    /**
     * Holds the same search values as getKeyValueParams but drops null values such as a missing
     * return date, and adds no locale or marker.
     */
    public HashMap<String, String> getHashMap() {
        HashMap<String, String> map = new HashMap<>();

        putIfNotNull(map, "search[params_attributes][range]", getRangeString());
        putIfNotNull(map, SEARCH_PARAM_ORIGIN_NAME, getOriginIata());
        putIfNotNull(map, SEARCH_PARAM_DESTINATION_NAME, getDestinationIata());
        putIfNotNull(map, SEARCH_PARAM_TRIP_CLASS, getTripClassString());
        putIfNotNull(map, "search[params_attributes][direct]", getDirectString());
        putIfNotNull(map, SEARCH_PARAM_DEPART_DATE, getDepartDate());
        putIfNotNull(map, SEARCH_PARAM_RETURN_DATE, getReturnDate());
        putIfNotNull(map, SEARCH_PARAM_INFANTS, getInfantsString());
        putIfNotNull(map, SEARCH_PARAM_CHILDREN, getChildrenString());
        putIfNotNull(map, SEARCH_PARAM_ADULTS, getAdultsString());
        putIfNotNull(map, "search[preinitialize_filters]", getPreinitializeFiltersString());
        putIfNotNull(map, "enable_api_auth", getEnableApiAuthString());
        putIfNotNull(map, "signature", getSignature());
        putIfNotNull(map, "search[host]", CoreDefined.getHost(getContext()));

        return map;
    }

    /**
     * Converts non-null values with toString; a null value leaves the key absent rather than
     * mapped to null.
     */
    private void putIfNotNull(Map<String, String> map, String key, Object value) {
        if (value != null) {
            map.put(key, value.toString());
        }
    }

    public OldSearchParams getCopy() {
        // Fields are copied through the setters, and the copy shares the same context object.
        // searchParamsHash is not copied, so the copy builds its own hash on first use.
        OldSearchParams ret = new OldSearchParams();
        ret.setContext(getContext());
        ret.setPreinitializeFilters(getPreinitializeFilters());
        ret.setTripClass(getTripClass());
        ret.setRange(getRange());
        ret.setDirect(getDirect());
        ret.setAdults(getAdults());
        ret.setChildren(getChildren());
        ret.setInfants(getInfants());
        ret.setDepartDate(getDepartDate());
        ret.setReturnDate(getReturnDate());
        ret.setOriginIata(getOriginIata());
        ret.setDestinationIata(getDestinationIata());
        ret.setEnableApiAuth(getEnableApiAuth());
        ret.setSource(getSource());
        ret.setLocale(getLocale());

        return ret;
    }

    /**
     * Selects which marker getMarkerWithSource returns, and that marker is used in both the
     * signature and the search[marker] parameter.
     */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
