/*
 * Base for the search response parsers; it shares one Gson instance and reads a search_id string
 * value.
 */
package ru.cyvatix.core.search.parsing;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import ru.cyvatix.core.http.exception.ParseException;

public class BaseSearchParser {
    public static final int SEARCH_ID_PARSING_EXCEPTION = 1001;
    public static final String SEARCH_ID = "search_id";
    protected static Gson sGson = new Gson();

    /**
     * Malformed and null values both end in ParseException 1001, so a returned id is never null.
     */
    protected String parseSearchId(JsonReader reader) throws ParseException {
        String searchId = null;
        try {
            searchId = sGson.fromJson(reader, String.class);
        } catch (JsonSyntaxException ignored) {
        }
        if (searchId == null) {
            throw new ParseException("Broken search_id", SEARCH_ID_PARSING_EXCEPTION);
        }
        return searchId;
    }
}
