/*
 * Sends one flight-search request as a form POST, turns HTTP error codes into typed exceptions,
 * and stream-parses the JSON reply into a search-data object. doSearch builds the HTTP client,
 * sends the request and hands the response stream to parseResponse and readSearchData.
 * readSearchData sends each top-level key to its own parser, then validateResponse filters and
 * enriches the tickets in a fixed order. The client, the parsed data and the params are kept in
 * fields, so the helpers can build error details from the status code, the raw body and any search
 * id already read. One instance therefore holds the state of one search at a time.
 */
package ru.cyvatix.core.legacy.search;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

import ru.cyvatix.core.http.AsOkHttpClient;
import ru.cyvatix.core.http.HttpUtils;
import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.http.exception.ConnectionException;
import ru.cyvatix.core.http.exception.NoResultsFoundException;
import ru.cyvatix.core.http.exception.ServerException;
import ru.cyvatix.core.http.exception.WrongSignatureException;
import ru.cyvatix.core.legacy.search.object.OldFlightData;
import ru.cyvatix.core.legacy.search.object.OldSearchData;
import ru.cyvatix.core.legacy.search.object.SearchParamsAttributesData;
import ru.cyvatix.core.legacy.search.object.TicketData;
import ru.cyvatix.core.legacy.search.params.OldSearchParams;
import ru.cyvatix.core.legacy.search.searching.OldSearchTicketsTask;
import ru.cyvatix.core.search.DeviceInfoHeaderBuilder;
import ru.cyvatix.core.search.object.AirlineData;
import ru.cyvatix.core.search.object.AirportData;
import ru.cyvatix.core.search.object.GateData;
import ru.cyvatix.core.utils.CoreCyvatixUtils;
import ru.cyvatix.core.utils.CoreDefined;
import ru.cyvatix.core.utils.Log;

@Deprecated
public class OldSearchApi {

    /**
     * Codes 1001 to 1006 go to ApiException as its last argument, so a caller can tell which
     * response section failed to parse.
     */
    public static final int AIRLINES_PARSING_EXCEPTION = 1003;
    public static final int AIRPORTS_PARSING_EXCEPTION = 1004;
    public static final int CURRENCY_RATES_PARSING_EXCEPTION = 1006;
    /**
     * Fallback for search_cache_time when it is missing or unreadable; doSearch logs this value as
     * minutes.
     */
    public static final int DEFAULT_SEARCH_CACHE_TIME = 15;
    public static final int DEFAULT_SEARCH_DURATION_SEC = 30;
    public static final int GATES_PARSING_EXCEPTION = 1005;
    public static final int SEARCH_ID_PARSING_EXCEPTION = 1001;
    public static final int TICKETS_PARSING_EXCEPTION = 1002;
    /**
     * A single Gson instance is shared by all instances and is used only for reading sections out
     * of the stream.
     */
    private static Gson gson = new Gson();
    /**
     * Rebuilt on each doSearch call; the parse helpers read its status code and body to fill the
     * exceptions they throw.
     */
    private AsOkHttpClient httpClient;
    /**
     * Assigned a fresh object at the start of readSearchData, before any key is parsed, so
     * validateCurrencyRates can use a search_id that appeared earlier in the JSON.
     */
    private OldSearchData searchData;
    /**
     * Saved by doSearch because parseTickets needs the return date to check each ticket.
     */
    private OldSearchParams searchParams;

    /**
     * Lets a caller close the client from outside, for example to stop a running search; it does
     * nothing before the first doSearch.
     */
    public void closeConnection() {
        if (httpClient != null) {
            httpClient.close();
        }
    }

    /**
     * Returns null only when the client gives no response stream. Otherwise it returns the parsed
     * data or throws, and it records the status code or a short outcome text on the ticket-search
     * task.
     */
    public OldSearchData doSearch(OldSearchParams params, Interceptor loggingInterceptor)
            throws ApiException, ConnectionException, WrongSignatureException, NoResultsFoundException, IOException, ServerException {
        this.searchParams = params;
        String searchUrl = CoreDefined.getSearchUrl(params.getContext());

        Log.d("apiDebug", "Search request: " + searchUrl);
        Log.d("apiDebug", " ... and params: " + params.getUrlParams());

        // Both timeouts use the extended value. The body is the URL params string without its
        // first character, sent as form data.
        AsOkHttpClient.Builder builder = new AsOkHttpClient.Builder()
                .addHeader("Accept-Language", params.getLocale())
                .addHeader("Client-Device-Info", DeviceInfoHeaderBuilder.getDeviceInfo(params.getContext(), "search"))
                .addHeader("Accept", HttpUtils.getInfoHeaderValue(params.getContext().getApplicationContext()))
                .connectTimeout(AsOkHttpClient.Builder.EXTENDED_TIMEOUT).readTimeout(AsOkHttpClient.Builder.EXTENDED_TIMEOUT)
                .url(searchUrl)
                .post(params.getUrlParams().substring(1), AsOkHttpClient.WWW_FORM);
        // The logging interceptor is optional; null just leaves it out.
        if (loggingInterceptor != null)
            builder.addInterceptor(loggingInterceptor);
        httpClient = builder.build();

        try {
            httpClient.sendRequest();
            Log.d("api", "Search response status code: " + httpClient.getStatusCode());
            OldSearchTicketsTask.setLastSearchStatusCode(String.valueOf(httpClient.getStatusCode()));
        } catch (final ApiException e) {
            Log.d("api", "Search response status code: " + httpClient.getStatusCode());
            OldSearchTicketsTask.setLastSearchStatusCode(String.valueOf(httpClient.getStatusCode()));
            // 403 is reported as a signature failure.
            if (httpClient.getStatusCode() == 403) {
                throw new WrongSignatureException(extractSearchId(httpClient.getResponseBodyString()), httpClient.getStatusCode());
            } else if (httpClient.getStatusCode() == 404 || httpClient.getStatusCode() == 400) {
                throw new NoResultsFoundException(extractSearchId(httpClient.getResponseBodyString()), httpClient.getStatusCode());
            } else if (httpClient.getStatusCode() >= 500) {
                throw new ServerException(extractSearchId(httpClient.getResponseBodyString()), httpClient.getStatusCode());
            }
        }

        InputStream responseStream = httpClient.getResponseStream();
        if (responseStream == null) {
            return null;
        } else {
            // A null result records "unable to parse response". A result with a null or empty
            // ticket list records "no results found" instead.
            OldSearchData result = parseResponse(responseStream);
            if (result == null) {
                OldSearchTicketsTask.setLastSearchStatusCode("unable to parse response");
            }
            if (result != null && (result.getTickets() == null || result.getTickets().size() == 0)) {
                OldSearchTicketsTask.setLastSearchStatusCode("no results found");
            }
            if (result != null) {
                Log.d("cache", "Search data cache time: " + result.getSearchCacheTime() + " min");
            }
            // The client is closed only on this path; the early return for a missing stream and
            // the thrown exceptions leave it to closeConnection.
            httpClient.close();
            return result;
        }
    }

    /**
     * Pulls search_id out of raw text without a JSON parser. It accepts both "search_id":"..." and
     * "search_id": "..." (with one space), and it uses the last occurrence. The value ends at the
     * first `"` after it. For example, {"search_id":"ab12","x":1} gives "ab12". A null or empty
     * body, or one without either pattern, gives "".
     */
    private String extractSearchId(String responseBody) {
        String searchId = "";
        if (responseBody == null || responseBody.isEmpty()) {
            searchId = "";
        } else if (responseBody.contains("\"search_id\":\"")) {
            String startStr = "\"search_id\":\"";
            int lastIndexOfSearchId = responseBody.lastIndexOf(startStr) + startStr.length();
            String responseCuttedRight = responseBody.substring(lastIndexOfSearchId);
            String endStr = "\"";
            int endIndex = responseCuttedRight.indexOf(endStr);
            searchId = responseCuttedRight.substring(0, endIndex);
        } else if (responseBody.contains("\"search_id\": \"")) {
            String startStr = "\"search_id\": \"";
            int lastIndexOfSearchId = responseBody.lastIndexOf(startStr) + startStr.length();
            String responseCuttedRight = responseBody.substring(lastIndexOfSearchId);
            String endStr = "\"";
            int endIndex = responseCuttedRight.indexOf(endStr);
            searchId = responseCuttedRight.substring(0, endIndex);
        }
        return searchId;
    }

    /**
     * Turns a null from readSearchData into an ApiException. It also assigns the searchData field,
     * which the validation helpers read.
     */
    private OldSearchData parseResponse(InputStream responseStream) throws IOException, ApiException, NoResultsFoundException, ConnectionException {
        searchData = readSearchData(responseStream);
        if (searchData == null) {
            throw new ApiException(extractSearchId(httpClient.getResponseBodyString()), httpClient.getStatusCode());
        }
        return searchData;
    }

    /**
     * Reads the top-level object key by key in one pass, in whatever order the server sends them.
     * Unknown keys are skipped. A "tickets" array that yields no usable ticket stops parsing at
     * once with NoResultsFoundException.
     */
    private OldSearchData readSearchData(InputStream responseStream)
            throws IOException, ApiException, NoResultsFoundException, ConnectionException {
        JsonReader reader = new JsonReader(new InputStreamReader(responseStream));
        searchData = new OldSearchData();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("params_attributes")) {
                searchData.setParamsAttributes(parseParamsAttributes(reader));
            } else if (name.equals("search_id")) {
                searchData.setSearchId(parseSearchId(reader));
            } else if (name.equals("search_cache_time")) {
                searchData.setSearchCacheTime(parseSearchCacheTime(reader));
            } else if (name.equals("tickets")) {
                List<TicketData> tickets = parseTickets(reader);
                if (tickets != null && tickets.size() != 0) {
                    searchData.setTickets(tickets);
                } else {
                    throw new NoResultsFoundException();
                }
            } else if (name.equals("airlines")) {
                searchData.setAirlines(parseAirlines(reader));
            } else if (name.equals("airports")) {
                searchData.setAirports(parseAirports(reader));
            } else if (name.equals("gates_info")) {
                searchData.setGatesInfo(parseGatesInfo(reader));
            } else if (name.equals("currency_rates")) {
                searchData.setCurrencyRates(parseCurrencyRates(reader));
            } else {
                reader.skipValue();
            }
        }
        responseStream.close();
        reader.endObject();
        reader.close();

        // Validation runs only after the whole object is read, because it needs tickets, gates,
        // rates, airports and airlines together.
        validateResponse();

        // Filtering in validateResponse can drop every ticket. For example, if all prices point to
        // unknown gates, an empty list is reported here as "Tickets is empty".
        if (searchData.getTickets().size() == 0) {
            throw new ApiException("Tickets is empty",
                    searchData.getSearchId() == null ? extractSearchId(httpClient.getResponseBodyString()) : searchData.getSearchId(),
                    httpClient.getStatusCode());
        }
        return searchData;
    }

    /**
     * The order matters. Gates are checked before prices are filtered by gate, tickets left
     * without prices are dropped before totals are computed, and the lookup maps are filled before
     * the main airline is chosen.
     */
    private void validateResponse() throws ApiException, ConnectionException {
        if (searchData == null) {
            return;
        }
        checkGatesInfo();
        removeUnknownGatePrices();
        removeTicketsWithoutPrices();
        calculateTicketPrices();
        fillMissingAirports();
        fillMissingAirlines();
        fillMainAirlines();
    }


    /**
     * For each ticket it sums flight durations per airline code and picks the code with the
     * largest total. For example, SU 120 + SU 60 against LH 150 gives SU with 180. The comparison
     * is strict, so with no flights or only zero durations the main airline is "". Among tied
     * totals, the winner depends on HashMap iteration order.
     */
    private void fillMainAirlines() {
        Map<String, Integer> airlinesDuration = new HashMap<>();
        for (TicketData ticketData : searchData.getTickets()) {
            // The map is reused across tickets, so it must be cleared or earlier tickets'
            // durations would add into this one.
            airlinesDuration.clear();
            for (OldFlightData flightData : ticketData.getAllFlights()) {
                if (airlinesDuration.get(flightData.getAirline()) != null) {
                    airlinesDuration.put(flightData.getAirline(), airlinesDuration.get(flightData.getAirline())
                            + flightData.getDuration());
                } else {
                    airlinesDuration.put(flightData.getAirline(), flightData.getDuration());
                }
            }
            int maxDuration = 0;
            String mainAirlineCode = "";
            for (String airlineCode : airlinesDuration.keySet()) {
                if (airlinesDuration.get(airlineCode) > maxDuration) {
                    maxDuration = airlinesDuration.get(airlineCode);
                    mainAirlineCode = airlineCode;
                }
            }
            ticketData.setMainAirline(mainAirlineCode);
        }
    }

    /**
     * Adds every airline code used by a flight but missing from the airlines map, with a null
     * value, so each code used has a key even without details.
     */
    private void fillMissingAirlines() {
        for (TicketData ticket : searchData.getTickets()) {
            for (OldFlightData flight : ticket.getAllFlights()) {
                if (!searchData.getAirlines().keySet().contains(flight.getAirline())) {
                    searchData.getAirlines().put(flight.getAirline(), null);
                }
            }
        }
    }

    /**
     * Does the same as fillMissingAirlines for origin and destination codes, adding them with null
     * values to the airports map.
     */
    private void fillMissingAirports() {
        for (TicketData ticket : searchData.getTickets()) {
            for (OldFlightData flight : ticket.getAllFlights()) {
                if (!searchData.getAirports().keySet().contains(flight.getOrigin())) {
                    searchData.getAirports().put(flight.getOrigin(), null);
                }
                if (!searchData.getAirports().keySet().contains(flight.getDestination())) {
                    searchData.getAirports().put(flight.getDestination(), null);
                }
            }
        }
    }

    /**
     * Tickets with no usable gate cannot be priced, so a non-empty ticket list with an empty gate
     * list is reported as a gates parsing error (1005).
     */
    private void checkGatesInfo() throws ApiException, ConnectionException {
        if (searchData.getTickets() != null && searchData.getTickets().size() != 0 && searchData.getGatesInfo().size() == 0) {
            throw new ApiException("Broken gates_info data",
                    searchData.getSearchId() == null ? extractSearchId(httpClient.getResponseBodyString()) : searchData.getSearchId(),
                    httpClient.getStatusCode(), GATES_PARSING_EXCEPTION);
        }
    }

    /**
     * Both the plain total and the filtered total start at the minimal price over the ticket's
     * remaining gates, converted with the currency rates. If the calculation throws for one
     * ticket, the trace is printed and that ticket keeps its earlier totals.
     */
    private void calculateTicketPrices() {
        for (TicketData ticket : searchData.getTickets()) {
            try {
                ticket.setTotal(0.0 + CoreCyvatixUtils.calculateMinimalPriceForTicket(ticket, searchData.getGatesInfo(), searchData.getCurrencyRates()));
                ticket.setTotalWithFilters(0.0 + CoreCyvatixUtils.calculateMinimalPriceForTicket(ticket, searchData.getGatesInfo(), searchData.getCurrencyRates()));
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes prices whose gate id matches no parsed gate. The ids are collected first and removed
     * afterwards, because removing from a key set while iterating it would throw
     * ConcurrentModificationException.
     */
    private void removeUnknownGatePrices() {
        for (TicketData ticket : searchData.getTickets()) {
            List<String> unknownGateIds = new ArrayList<>();
            for (String gateId : ticket.getNativePrices().keySet()) {
                if (searchData.getGateById(gateId) == null) {
                    unknownGateIds.add(gateId);
                }
            }
            for (String gateId : unknownGateIds) {
                ticket.getNativePrices().remove(gateId);
            }
        }
    }

    /**
     * Collects the tickets first and then calls removeAll, for the same reason as
     * removeUnknownGatePrices. It must run after that method, because a ticket can lose all its
     * prices there.
     */
    private void removeTicketsWithoutPrices() {
        List<TicketData> ticketsWithoutPrices = new ArrayList<>();
        for (TicketData ticket : searchData.getTickets()) {
            if (ticket.getNativePrices().size() == 0) {
                ticketsWithoutPrices.add(ticket);
            }
        }
        searchData.getTickets().removeAll(ticketsWithoutPrices);
    }

    /**
     * Each key is a currency code and each value should be a number; a key whose value cannot be
     * read is dropped, and the reader moves past its value.
     */
    private Map<String, Double> parseCurrencyRates(JsonReader reader) throws ApiException, IOException, ConnectionException {
        Map<String, Double> currencyRates = new HashMap<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String currencyCode = reader.nextName();
            try {
                // Currency codes are stored in lower case. A value that is not a number, such as
                // null, an object or a non-numeric string, throws and is skipped.
                currencyRates.put(currencyCode.toLowerCase(), reader.nextDouble());
            } catch (IllegalStateException | NumberFormatException e) {
                reader.skipValue();
            }
        }
        reader.endObject();
        return validateCurrencyRates(currencyRates);
    }

    /**
     * If no usable rate is left, ApiException (1006) is thrown. The search id comes from the
     * parsed data when available, and otherwise from the raw body.
     */
    private Map<String, Double> validateCurrencyRates(Map<String, Double> currencyRates) throws ApiException, ConnectionException {

        if (currencyRates.size() == 0) {
            throw new ApiException("currency_rates are broken",
                    searchData == null || searchData.getSearchId() == null ? extractSearchId(httpClient.getResponseBodyString()) : searchData.getSearchId(),
                    httpClient.getStatusCode(), CURRENCY_RATES_PARSING_EXCEPTION);
        }
        return currencyRates;
    }

    /**
     * A gate is kept only if it has an id, a non-empty label and a currency code of exactly three
     * characters. For example, a gate with currency "RUB" is kept, while one with "RU" or no
     * currency is dropped. A read error becomes ApiException (1005).
     */
    private List<GateData> parseGatesInfo(JsonReader reader) throws ConnectionException, ApiException {
        try {
            reader.beginArray();
            List<GateData> gates = new ArrayList<>();
            while (reader.hasNext()) {
                GateData gate = gson.fromJson(reader, GateData.class);
                if (gate == null || gate.getId() == null || gate.getLabel() == null || gate.getLabel().length() == 0 ||
                        (gate.getCurrencyCode() == null || gate.getCurrencyCode().length() != 3)) {
                    continue;
                }
                gates.add(gate);
            }
            reader.endArray();
            return gates;
        } catch (IOException e) {
            throw new ApiException(extractSearchId(httpClient.getResponseBodyString()), httpClient.getStatusCode(), GATES_PARSING_EXCEPTION);
        }
    }

    /**
     * Only keys of exactly three characters are read as airports; other keys are skipped whole. A
     * value that gson reads as null is left out. A read error becomes ApiException (1004).
     */
    private Map<String, AirportData> parseAirports(JsonReader reader) throws ApiException, ConnectionException {
        try {
            Map<String, AirportData> airports = new HashMap<>();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name == null || name.length() != 3) {
                    reader.skipValue();
                } else {
                    AirportData airport = gson.fromJson(reader, AirportData.class);
                    if (airport != null) {
                        airports.put(name, airport);
                    }
                }
            }
            reader.endObject();
            return airports;
        } catch (IOException e) {
            throw new ApiException(extractSearchId(httpClient.getResponseBodyString()), httpClient.getStatusCode(), AIRPORTS_PARSING_EXCEPTION);
        }
    }

    /**
     * Works like parseAirports, but keys must be exactly two characters long; a read error becomes
     * ApiException (1002 is for tickets, this one uses 1003).
     */
    private Map<String, AirlineData> parseAirlines(JsonReader reader) throws ConnectionException, ApiException {
        try {
            Map<String, AirlineData> airlines = new HashMap<>();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name == null || name.length() != 2) {
                    reader.skipValue();
                } else {
                    AirlineData airline = gson.fromJson(reader, AirlineData.class);
                    if (airline != null) {
                        airlines.put(name, airline);
                    }
                }
            }
            reader.endObject();
            return airlines;
        } catch (IOException e) {
            throw new ApiException(extractSearchId(httpClient.getResponseBodyString()), httpClient.getStatusCode(), AIRLINES_PARSING_EXCEPTION);
        }
    }

    /**
     * Keeps only tickets that isCorrect accepts, passing true when the search has a return date,
     * so round trips and one-way trips are checked differently. A ticket that does not fit
     * TicketData is dropped with no record. Other read errors become ApiException (1002).
     */
    private List<TicketData> parseTickets(JsonReader reader) throws ApiException, ConnectionException {
        try {
            List<TicketData> tickets = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                try {
                    // The ticket is read whole before it is converted, so a malformed one is
                    // skipped without leaving the reader inside it.
                    TicketData ticket = gson.fromJson(gson.<JsonElement>fromJson(reader, JsonElement.class), TicketData.class);
                    if (ticket != null && ticket.isCorrect(searchParams.getReturnDate() != null)) {
                        tickets.add(ticket);
                    }
                } catch (JsonSyntaxException e) {
                }
            }
            reader.endArray();
            return tickets;
        } catch (IOException e) {
            throw new ApiException(extractSearchId(httpClient.getResponseBodyString()), httpClient.getStatusCode(), TICKETS_PARSING_EXCEPTION);
        }
    }

    /**
     * A missing, null or unparseable search_id is fatal and throws ApiException (1001) with an
     * empty search id, because none could be read.
     */
    private String parseSearchId(JsonReader reader) throws ApiException, ConnectionException {
        String searchId;
        try {
            searchId = gson.fromJson(reader, String.class);
        } catch (JsonSyntaxException e) {
            throw new ApiException("Broken search_id", "", httpClient.getStatusCode(), SEARCH_ID_PARSING_EXCEPTION);
        }
        if (searchId == null) {
            throw new ApiException("Broken search_id", "", httpClient.getStatusCode(), SEARCH_ID_PARSING_EXCEPTION);
        }
        return searchId;
    }

    /**
     * Never fails: null or an unparseable value falls back to DEFAULT_SEARCH_CACHE_TIME, so
     * callers always get a number.
     */
    private Integer parseSearchCacheTime(JsonReader reader) {
        Integer searchCacheTime = null;
        try {
            searchCacheTime = gson.fromJson(reader, Integer.class);
        } catch (JsonSyntaxException e) {
        }
        if (searchCacheTime == null) {
            searchCacheTime = DEFAULT_SEARCH_CACHE_TIME;
        }
        return searchCacheTime;
    }

    /**
     * Maps the value straight onto SearchParamsAttributesData with no checks; syntax errors from
     * gson propagate to the caller.
     */
    private SearchParamsAttributesData parseParamsAttributes(JsonReader reader) {
        return gson.fromJson(reader, SearchParamsAttributesData.class);
    }
}
