/*
 * Streams a JSON array of search results from an InputStream with Gson's JsonReader and builds one
 * SearchData per element. parseSearchData dispatches on each field name to a dedicated reader for
 * proposals, airlines, airline rules, airports, gates and segments. Small fields are read directly
 * with the shared Gson, and unknown fields are skipped. Each sub-parser consumes exactly one JSON
 * value, which leaves the reader on the next name for the dispatch loop. Invalid entries are
 * dropped one by one, while an I/O failure inside a sub-parser becomes a ParseException whose code
 * identifies the section.
 */
package ru.cyvatix.core.search.parsing;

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

import ru.cyvatix.core.http.exception.ParseException;
import ru.cyvatix.core.search.object.AirlineData;
import ru.cyvatix.core.search.object.AirlineRules;
import ru.cyvatix.core.search.object.AirportData;
import ru.cyvatix.core.search.object.CreditPartner;
import ru.cyvatix.core.search.object.GateData;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.ResultsSegment;
import ru.cyvatix.core.search.object.SearchData;

public class SearchDataParser extends BaseSearchParser {

    /**
     * A null stream yields an empty list rather than an error; closing the JsonReader also closes
     * the wrapped stream, which happens only once the array has been read to its end.
     */
    public List<SearchData> parseSearchDataJsonString(InputStream inputString) throws IOException, ParseException {
        List<SearchData> results = new ArrayList<>();
        if (inputString != null) {
            JsonReader reader = new JsonReader(new InputStreamReader(inputString));
            reader.beginArray();

            while (reader.hasNext()) {
                results.add(parseSearchData(reader));
            }

            reader.endArray();
            reader.close();

        }
        return results;
    }

    /**
     * Fields absent from the object are left unset on the new SearchData; a repeated field name
     * calls its setter again with the later value.
     */
    private SearchData parseSearchData(JsonReader reader) throws IOException, ParseException {
        SearchData data = new SearchData();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "search_id":
                    data.setSearchId(parseSearchId(reader));
                    break;
                case "proposals":
                    data.setProposals(parseProposals(reader));
                    break;
                case "airlines":
                    data.setAirlines(parseAirlines(reader));
                    break;
                case "airline_rules":
                    data.setAirlineRules(parseAirlineRules(reader));
                    break;
                case "airports":
                    data.setAirports(parseAirports(reader));
                    break;
                case "gates_info":
                    data.setGatesInfo(parseGatesInfo(reader));
                    break;
                case "status":
                    data.setStatus(sGson.fromJson(reader, String.class));
                    break;
                case "segments":
                    data.setSegments(parseSegments(reader));
                    break;
                case "open_jaw":
                    data.setOpenJaw(sGson.fromJson(reader, Boolean.class));
                    break;
                case "credit_partner":
                    data.setCreditPartner(sGson.fromJson(reader, CreditPartner.class));
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return data;
    }

    /**
     * Each segment is read whole before it is converted, so a malformed one is skipped and parsing
     * goes on; only an I/O failure aborts the whole list.
     */
    private List<ResultsSegment> parseSegments(JsonReader reader) throws ParseException {
        List<ResultsSegment> result;
        try {
            result = new ArrayList<>();

            reader.beginArray();
            while (reader.hasNext()) {
                try {
                    ResultsSegment resultsSegment = sGson.fromJson(sGson.<JsonElement>fromJson(reader, JsonElement.class), ResultsSegment.class);
                    if (resultsSegment != null) {
                        result.add(resultsSegment);
                    }
                } catch (JsonSyntaxException ignored) {
                }
            }
            reader.endArray();
        } catch (IOException e) {
            // Code 1006 here has the same value SearchIdDataParser uses for broken currency rates.
            throw new ParseException(1006);
        }
        return result;
    }

    /**
     * Keeps a gate only when it has a non-empty label and a three-character currency code, and
     * copies the map key into the gate's id. For example, key "20" with currency "RUB" is stored
     * as gate "20", while currency "RU" drops the gate. I/O failures give code 1005.
     */
    private Map<String, GateData> parseGatesInfo(JsonReader reader) throws ParseException {
        Map<String, GateData> result;
        try {
            result = new HashMap<>();

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name == null) {
                    reader.skipValue();
                    continue;
                }
                GateData gateData = sGson.fromJson(reader, GateData.class);
                if (gateData != null &&
                        gateData.getLabel() != null &&
                        gateData.getLabel().length() != 0 &&
                        gateData.getCurrencyCode() != null &&
                        gateData.getCurrencyCode().length() == 3) {
                    gateData.setId(name);
                    result.put(name, gateData);
                }
            }
            reader.endObject();
        } catch (IOException e) {
            throw new ParseException(1005);
        }
        return result;
    }


    /**
     * Airport keys must be exactly three characters, and other keys are skipped along with their
     * value, so "LED" is kept and "LEDX" is skipped. A JSON null value adds no entry. I/O failures
     * give code 1004.
     */
    private Map<String, AirportData> parseAirports(JsonReader reader) throws ParseException {
        Map<String, AirportData> result;
        try {
            result = new HashMap<>();

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name == null || name.length() != 3) {
                    reader.skipValue();
                    continue;
                }
                AirportData airportData = sGson.fromJson(reader, AirportData.class);
                if (airportData != null) {
                    result.put(name, airportData);
                }
            }
            reader.endObject();
        } catch (IOException e) {
            throw new ParseException(1004);
        }
        return result;
    }

    /**
     * Same scheme as parseAirports but with two-character keys such as "SU"; I/O failures give
     * code 1003.
     */
    private Map<String, AirlineData> parseAirlines(JsonReader reader) throws ParseException {
        Map<String, AirlineData> result;
        try {
            result = new HashMap<>();

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name == null || name.length() != 2) {
                    reader.skipValue();
                    continue;
                }
                AirlineData airlineData = sGson.fromJson(reader, AirlineData.class);
                if (airlineData != null) {
                    result.put(name, airlineData);
                }
            }
            reader.endObject();
        } catch (IOException e) {
            throw new ParseException(1003);
        }
        return result;
    }

    private Map<String, AirlineRules> parseAirlineRules(JsonReader reader) throws ParseException {
        Map<String, AirlineRules> result;
        try {
            result = new HashMap<>();

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name == null || name.length() != 2) {
                    reader.skipValue();
                    continue;
                }
                AirlineRules airlineRules = sGson.fromJson(reader, AirlineRules.class);
                if (airlineRules != null) {
                    // Baggage strings are turned into numeric limits before storing;
                    // parseBaggageData updates and returns the same object.
                    result.put(name, AirlineRulesParser.parseBaggageData(airlineRules));
                }
            }
            reader.endObject();
        } catch (IOException e) {
            // Shares code 1003 with parseAirlines, so the code alone does not tell these two
            // sections apart.
            throw new ParseException(1003);
        }
        return result;
    }

    private List<Proposal> parseProposals(JsonReader reader) throws ParseException {
        List<Proposal> result;
        try {
            result = new ArrayList<>();

            reader.beginArray();
            while (reader.hasNext()) {
                try {
                    // Reading into a JsonElement first consumes the whole proposal, so a mapping
                    // error leaves the reader at the next element. Proposals that fail mapping or
                    // whose isCorrect() returns false are skipped. I/O failures give code 1002.
                    Proposal proposal = sGson.fromJson(sGson.<JsonElement>fromJson(reader, JsonElement.class), Proposal.class);
                    if (proposal != null && proposal.isCorrect()) {
                        result.add(proposal);
                    }
                } catch (JsonSyntaxException ignored) {
                }
            }
            reader.endArray();
        } catch (IOException e) {
            throw new ParseException(1002);
        }
        return result;
    }


}
