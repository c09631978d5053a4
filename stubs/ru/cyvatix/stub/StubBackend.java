/*
 * Stand-in for the travel-search back end that the SDK talks to (install registration, places,
 * search, booking URLs), which can't be had here. It runs in-process on the JDK's HttpServer,
 * bound to 127.0.0.1, and answers from a small timetable and the request; nothing is canned.
 * Times are local wall-clock times written as epoch seconds, as if UTC, for the requested date.
 */
package ru.cyvatix.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubBackend {

    /** code, name, city, country, country code */
    private static final String[][] AIRPORTS = {
            {"SVO", "Sheremetyevo", "Moscow", "Russia", "RU"},
            {"LED", "Pulkovo", "Saint Petersburg", "Russia", "RU"},
            {"KZN", "Kazan International", "Kazan", "Russia", "RU"},
            {"AER", "Sochi International", "Sochi", "Russia", "RU"},
            {"BER", "Brandenburg", "Berlin", "Germany", "DE"},
            {"MUC", "Franz Josef Strauss", "Munich", "Germany", "DE"}};
    private static final String[][] AIRLINES = {{"SU", "Aeroflot"}, {"FV", "Rossiya"}, {"LH", "Lufthansa"}};
    /** gate id, label, currency */
    private static final String[][] GATES = {{"101", "Skyfare", "rub"}, {"102", "Globetix", "usd"}};
    private static final String[] MAGIC_GATE = {"-1", "Magicfare", "rub"};
    private static final Map<String, Double> RATES = new LinkedHashMap<>();
    private static final List<Leg> TIMETABLE = new ArrayList<>();
    private static final int MIN_LAYOVER = 45;
    private static final int MAX_LAYOVER = 360;

    static {
        RATES.put("rub", 1.0);
        RATES.put("usd", 90.0);
        RATES.put("eur", 100.0);
        // Each flight flies daily, and back two hours after it lands under the next number.
        addDaily("SU", 10, "SVO", "LED", 8 * 60, 90, 5000, "1PC23", "1PC10");
        addDaily("FV", 20, "SVO", "LED", 18 * 60, 95, 4200, "false", "1PC5");
        addDaily("SU", 30, "SVO", "AER", 9 * 60 + 30, 150, 7000, "1PC23", "1PC10");
        addDaily("SU", 40, "LED", "KZN", 12 * 60, 120, 6000, "1PC23", "1PC10");
        addDaily("LH", 50, "SVO", "BER", 13 * 60, 210, 15000, "1PC23", "1PC8");
        addDaily("LH", 60, "BER", "MUC", 18 * 60, 70, 6000, "1PC23", "1PC8");
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Search> searches = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private StubBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubBackend start(int port) throws IOException {
        return new StubBackend(port);
    }

    /** http://127.0.0.1:port, without a trailing slash */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** "METHOD /path" of every request received, in order */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object answer;
        int status = 200;
        String[] parts = path.split("/");
        if (method.equals("POST") && path.equals("/mobile_app_installations.json")) {
            JsonObject params = gson.fromJson(body, JsonObject.class);
            if (params.has("token")) {
                String token = params.get("token").getAsString();
                tokens.add(token);
                answer = map("marker", "mobile_app." + token);
            } else {
                status = 422;
                answer = map("error", "token is missing");
            }
        } else if (path.endsWith("/update_from_ad_network") && parts.length == 4) {
            boolean known = tokens.contains(parts[2]);
            status = known ? 200 : 404;
            answer = known ? map("marker", query.get("marker")) : map("error", "unknown token");
        } else if (path.equals("/places") || path.equals("/autocomplete/places")) {
            answer = placesMatching(path.equals("/places") ? query.get("term") : query.get("q"));
        } else if (path.equals("/nearest_places")) {
            String locale = query.getOrDefault("locale", "");
            String country = (locale.contains("_") ? locale.substring(locale.indexOf('_') + 1) : locale).toUpperCase(Locale.ROOT);
            List<Object> places = new ArrayList<>();
            for (String[] airport : AIRPORTS) {
                if (airport[4].equals(country)) {
                    places.add(place(airport));
                }
            }
            answer = places;
        } else if (method.equals("POST") && (path.equals("/v1/searches/sdk") || path.equals("/v1/searches/mobile"))) {
            JsonObject params = gson.fromJson(body, JsonObject.class);
            if (!params.has("segments") || params.getAsJsonArray("segments").size() == 0 || !params.has("passengers")) {
                status = 400;
                answer = map("error", "segments and passengers are required");
            } else {
                List<String[]> segments = new ArrayList<>();
                params.getAsJsonArray("segments").forEach(s -> segments.add(new String[]{
                        s.getAsJsonObject().get("origin").getAsString(),
                        s.getAsJsonObject().get("destination").getAsString(),
                        s.getAsJsonObject().get("date").getAsString()}));
                JsonObject passengers = params.getAsJsonObject("passengers");
                Search search = newSearch(segments, passengers.get("adults").getAsInt(),
                        passengers.get("children").getAsInt(), passengers.get("infants").getAsInt());
                answer = map("search_id", search.id, "currency_rates", RATES, "open_jaw", false, "user_ip", "127.0.0.1");
            }
        } else if (path.equals("/v1/searches/results")) {
            Search search = searches.get(query.getOrDefault("uuid", ""));
            if (search == null) {
                status = 404;
                answer = map("error", "unknown search");
            } else {
                answer = resultParts(search);
            }
        } else if (path.startsWith("/searches/") && parts.length == 5 && parts[3].equals("order_urls")) {
            Search search = searches.get(parts[2]);
            String booking = search == null ? null : search.bookings.get(parts[4].replace(".json", ""));
            if (booking == null) {
                status = 404;
                answer = map("error", "unknown order url");
            } else {
                answer = map("url", booking + "&marker=" + URLEncoder.encode(query.getOrDefault("marker", ""), StandardCharsets.UTF_8), "method", "GET");
            }
        } else if (method.equals("POST") && (path.equals("/searches_mobile.json") || path.equals("/searches_jetradar.json"))) {
            Map<String, String> form = parseForm(body);
            String origin = form.get("search[params_attributes][origin_iata]");
            String destination = form.get("search[params_attributes][destination_iata]");
            String departDate = form.get("search[params_attributes][depart_date]");
            String returnDate = form.get("search[params_attributes][return_date]");
            if (isEmpty(origin) || isEmpty(destination) || isEmpty(departDate)) {
                status = 400;
                answer = map("error", "origin, destination and depart date are required");
            } else {
                List<String[]> segments = new ArrayList<>();
                segments.add(new String[]{origin, destination, departDate});
                if (!isEmpty(returnDate)) {
                    segments.add(new String[]{destination, origin, returnDate});
                }
                Search search = newSearch(segments, Integer.parseInt(form.get("search[params_attributes][adults]")),
                        Integer.parseInt(form.get("search[params_attributes][children]")),
                        Integer.parseInt(form.get("search[params_attributes][infants]")));
                answer = legacyAnswer(search, origin, destination);
            }
        } else {
            status = 404;
            answer = map("error", "no such endpoint");
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private List<Object> placesMatching(String term) {
        List<Object> places = new ArrayList<>();
        if (isEmpty(term)) {
            return places;
        }
        String needle = term.toLowerCase(Locale.ROOT);
        for (String[] airport : AIRPORTS) {
            if ((airport[0] + "\n" + airport[1] + "\n" + airport[2]).toLowerCase(Locale.ROOT).contains(needle)) {
                places.add(place(airport));
            }
        }
        return places;
    }

    private static Map<String, Object> place(String[] airport) {
        return map("code", airport[0], "name", airport[1], "city_name", airport[2], "country_name", airport[3]);
    }

    /** Finds the proposals of every requested segment and remembers them under a new search id. */
    private Search newSearch(List<String[]> segments, int adults, int children, int infants) {
        Search search = new Search();
        search.segments = segments;
        List<List<List<Leg>>> options = new ArrayList<>();
        for (String[] segment : segments) {
            options.add(itineraries(segment[0], segment[1], LocalDate.parse(segment[2]).toEpochDay() * 86400));
        }
        List<List<List<Leg>>> combinations = new ArrayList<>();
        combine(options, 0, new ArrayList<>(), combinations);
        for (List<List<Leg>> combination : combinations) {
            long fares = 0;
            for (List<Leg> itinerary : combination) {
                for (Leg leg : itinerary) {
                    fares += leg.fare;
                }
            }
            Proposal proposal = new Proposal();
            proposal.itineraries = combination;
            proposal.price = fares * (adults + children) + fares * infants / 10;
            search.proposals.add(proposal);
        }
        searches.put(search.id, search);
        return search;
    }

    /** Direct flights of the day and one-stop connections with a layover of 45 minutes to 6 hours. */
    private static List<List<Leg>> itineraries(String origin, String destination, long day) {
        List<List<Leg>> result = new ArrayList<>();
        for (Leg first : TIMETABLE) {
            if (!first.from.equals(origin)) {
                continue;
            }
            Leg flown = first.on(day);
            if (first.to.equals(destination)) {
                result.add(Collections.singletonList(flown));
                continue;
            }
            for (Leg second : TIMETABLE) {
                long layover = (day + second.departure * 60L - flown.arrivalTimestamp()) / 60;
                if (second.from.equals(first.to) && second.to.equals(destination) && layover >= MIN_LAYOVER && layover <= MAX_LAYOVER) {
                    result.add(Arrays.asList(flown, second.on(day)));
                }
            }
        }
        return result;
    }

    private static void combine(List<List<List<Leg>>> options, int index, List<List<Leg>> chosen, List<List<List<Leg>>> out) {
        if (index == options.size()) {
            out.add(new ArrayList<>(chosen));
            return;
        }
        for (List<Leg> itinerary : options.get(index)) {
            chosen.add(itinerary);
            combine(options, index + 1, chosen, out);
            chosen.remove(chosen.size() - 1);
        }
    }

    /** The first poll answers half of the proposals, any later one the rest, the ready part, the magic fare and the end. */
    private List<Object> resultParts(Search search) {
        List<Object> parts = new ArrayList<>();
        int half = search.proposals.size() / 2;
        if (search.polls++ == 0) {
            parts.add(resultPart(search, search.proposals.subList(0, half), GATES));
            return parts;
        }
        parts.add(resultPart(search, search.proposals.subList(half, search.proposals.size()), GATES));
        parts.add(map("search_id", search.id, "status", "ready_to_display"));
        if (!search.proposals.isEmpty()) {
            Proposal cheapest = Collections.min(search.proposals, (a, b) -> Long.compare(a.price, b.price));
            parts.add(resultPart(search, Collections.singletonList(cheapest), new String[][]{MAGIC_GATE}));
        }
        parts.add(map("search_id", search.id));
        return parts;
    }

    /** A part with the given proposals priced at the given gates. */
    private Map<String, Object> resultPart(Search search, List<Proposal> proposals, String[][] gates) {
        List<Object> proposalsJson = new ArrayList<>();
        for (Proposal proposal : proposals) {
            proposalsJson.add(proposalJson(search, proposal, gates));
        }
        Map<String, Object> gatesInfo = new LinkedHashMap<>();
        for (String[] gate : gates) {
            gatesInfo.put(gate[0], map("label", gate[1], "currency_code", gate[2]));
        }
        List<Object> segments = new ArrayList<>();
        for (String[] segment : search.segments) {
            segments.add(map("origin", segment[0], "destination", segment[1], "date", segment[2]));
        }
        return map("search_id", search.id, "proposals", proposalsJson, "gates_info", gatesInfo,
                "airlines", airlinesJson(), "airports", airportsJson(), "segments", segments);
    }

    private Map<String, Object> proposalJson(Search search, Proposal proposal, String[][] gates) {
        Map<String, Object> terms = new LinkedHashMap<>();
        for (String[] gate : gates) {
            terms.put(gate[0], map("unified_price", gatePrice(proposal, gate[0]), "url", search.book(proposal, gate)));
        }
        List<Object> segments = new ArrayList<>();
        for (List<Leg> itinerary : proposal.itineraries) {
            List<Object> flights = new ArrayList<>();
            for (int i = 0; i < itinerary.size(); i++) {
                Leg leg = itinerary.get(i);
                Map<String, Object> flight = map("operating_carrier", leg.carrier, "number", String.valueOf(leg.number),
                        "departure", leg.from, "arrival", leg.to, "duration", leg.minutes, "delay", delayBefore(itinerary, i),
                        "local_departure_timestamp", leg.departureTimestamp(), "local_arrival_timestamp", leg.arrivalTimestamp(),
                        "baggage", leg.baggage, "handbags", leg.handbags, "relative", false);
                flight.put("departure_date", dateOf(leg.departureTimestamp()));
                flight.put("departure_time", timeOf(leg.departureTimestamp()));
                flight.put("arrival_date", dateOf(leg.arrivalTimestamp()));
                flight.put("arrival_time", timeOf(leg.arrivalTimestamp()));
                flights.add(flight);
            }
            segments.add(map("flight", flights));
        }
        return map("sign", proposal.sign(), "terms", terms, "segment", segments);
    }

    /** Gate 102 is a twentieth dearer, the magic fare a tenth cheaper; prices are in rub. */
    private static long gatePrice(Proposal proposal, String gateId) {
        switch (gateId) {
            case "102":
                return proposal.price * 21 / 20;
            case "-1":
                return proposal.price * 9 / 10;
            default:
                return proposal.price;
        }
    }

    private Map<String, Object> legacyAnswer(Search search, String origin, String destination) {
        List<Object> tickets = new ArrayList<>();
        for (Proposal proposal : search.proposals) {
            Map<String, Object> nativePrices = new LinkedHashMap<>();
            Map<String, Object> orderUrls = new LinkedHashMap<>();
            for (String[] gate : GATES) {
                nativePrices.put(gate[0], Math.round(gatePrice(proposal, gate[0]) * 100 / RATES.get(gate[2])) / 100.0);
                orderUrls.put(gate[0], search.book(proposal, gate));
            }
            Map<String, Object> ticket = map("total", proposal.price, "nativePrices", nativePrices, "orderUrls", orderUrls,
                    "directFlights", legacyFlights(proposal.itineraries.get(0)));
            if (proposal.itineraries.size() > 1) {
                ticket.put("returnFlights", legacyFlights(proposal.itineraries.get(1)));
            }
            tickets.add(ticket);
        }
        List<Object> gates = new ArrayList<>();
        for (String[] gate : GATES) {
            gates.add(map("id", gate[0], "label", gate[1], "currency_code", gate[2]));
        }
        return map("search_id", search.id, "search_cache_time", 15,
                "params_attributes", map("originIata", origin, "destinationIata", destination),
                "tickets", tickets, "gates_info", gates, "currency_rates", RATES, "airports", airportsJson(), "airlines", airlinesJson());
    }

    private static List<Object> legacyFlights(List<Leg> itinerary) {
        List<Object> flights = new ArrayList<>();
        for (int i = 0; i < itinerary.size(); i++) {
            Leg leg = itinerary.get(i);
            flights.add(map("number", leg.number, "airline", leg.carrier, "departure", leg.departureTimestamp(),
                    "arrival", leg.arrivalTimestamp(), "duration", leg.minutes, "delay", delayBefore(itinerary, i),
                    "origin", leg.from, "destination", leg.to, "aircraft", "A320"));
        }
        return flights;
    }

    private static Map<String, Object> airportsJson() {
        Map<String, Object> airports = new LinkedHashMap<>();
        for (String[] airport : AIRPORTS) {
            airports.put(airport[0], map("name", airport[1], "city", airport[2], "country", airport[3]));
        }
        return airports;
    }

    private static Map<String, Object> airlinesJson() {
        Map<String, Object> airlines = new LinkedHashMap<>();
        for (String[] airline : AIRLINES) {
            airlines.put(airline[0], map("name", airline[1]));
        }
        return airlines;
    }

    /** Minutes waited at the airport before the i-th flight of an itinerary. */
    private static long delayBefore(List<Leg> itinerary, int i) {
        return i == 0 ? 0 : (itinerary.get(i).departureTimestamp() - itinerary.get(i - 1).arrivalTimestamp()) / 60;
    }

    private static String dateOf(long timestamp) {
        return LocalDate.ofEpochDay(Math.floorDiv(timestamp, 86400)).toString();
    }

    private static String timeOf(long timestamp) {
        long minutes = Math.floorMod(timestamp, 86400) / 60;
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> result = new LinkedHashMap<>();
        if (text == null) {
            return result;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            result.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return result;
    }

    private static void addDaily(String carrier, int number, String from, String to, int departure, int minutes,
                                 long fare, String baggage, String handbags) {
        TIMETABLE.add(new Leg(carrier, number, from, to, departure, minutes, fare, baggage, handbags, 0));
        TIMETABLE.add(new Leg(carrier, number + 1, to, from, departure + minutes + 120, minutes, fare, baggage, handbags, 0));
    }

    /** A daily flight; day is the epoch second of the day it flies on, 0 in the timetable. */
    private static class Leg {
        final String carrier, from, to, baggage, handbags;
        final int number, departure, minutes;
        final long fare, day;

        Leg(String carrier, int number, String from, String to, int departure, int minutes, long fare,
            String baggage, String handbags, long day) {
            this.carrier = carrier;
            this.number = number;
            this.from = from;
            this.to = to;
            this.departure = departure;
            this.minutes = minutes;
            this.fare = fare;
            this.baggage = baggage;
            this.handbags = handbags;
            this.day = day;
        }

        Leg on(long day) {
            return new Leg(carrier, number, from, to, departure, minutes, fare, baggage, handbags, day);
        }

        long departureTimestamp() {
            return day + departure * 60L;
        }

        long arrivalTimestamp() {
            return departureTimestamp() + minutes * 60L;
        }
    }

    private static class Proposal {
        List<List<Leg>> itineraries;
        long price;

        String sign() {
            StringBuilder sign = new StringBuilder();
            for (List<Leg> itinerary : itineraries) {
                for (Leg leg : itinerary) {
                    sign.append(leg.carrier).append(leg.number).append('-').append(dateOf(leg.departureTimestamp())).append('_');
                }
            }
            return sign.toString();
        }
    }

    private static class Search {
        final String id = UUID.randomUUID().toString();
        final List<Proposal> proposals = new ArrayList<>();
        /** booking URL without its marker, by order-URL id */
        final Map<String, String> bookings = new ConcurrentHashMap<>();
        List<String[]> segments;
        int polls;

        synchronized int book(Proposal proposal, String[] gate) {
            int urlId = bookings.size() + 1;
            StringBuilder flights = new StringBuilder();
            for (List<Leg> itinerary : proposal.itineraries) {
                for (Leg leg : itinerary) {
                    flights.append(flights.length() == 0 ? "" : ",").append(leg.carrier).append(leg.number);
                }
            }
            bookings.put(String.valueOf(urlId), "https://" + gate[1].toLowerCase(Locale.ROOT) + ".example/book?flights=" + flights);
            return urlId;
        }
    }
}
