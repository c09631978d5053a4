/*
 * Reads a single JSON object into SearchIdData, taking the search id, currency rates, open-jaw
 * flag and user IP and skipping all other fields. Unlike SearchDataParser, a null stream throws
 * ParseException 1001 instead of returning empty data.
 */
package ru.cyvatix.core.search.parsing;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import ru.cyvatix.core.http.exception.ParseException;
import ru.cyvatix.core.search.object.SearchIdData;

public class SearchIdDataParser extends BaseSearchParser {

    public static final int CURRENCY_RATES_PARSING_EXCEPTION = 1006;

    public static final String CURRENCY_RATES = "currency_rates";
    public static final String OPEN_JAW = "open_jaw";
    public static final String USER_IP = "user_ip";

    public SearchIdData parseSearchIdDataJsonString(InputStream inputString) throws IOException, ParseException {
        SearchIdData data;
        if (inputString != null) {
            JsonReader reader = new JsonReader(new InputStreamReader(inputString));
            data = new SearchIdData();

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals(SEARCH_ID)) {
                    data.setSearchId(parseSearchId(reader));
                } else if (name.equals(CURRENCY_RATES)) {
                    data.setCurrencyRates(parseCurrencyRates(reader));
                } else if (name.equals(OPEN_JAW)) {
                    data.setOpenJaw(sGson.fromJson(reader, Boolean.class));
                } else if (name.equals(USER_IP)) {
                    data.setUserIp(sGson.fromJson(reader, String.class));
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
        } else throw new ParseException("search data is null", SEARCH_ID_PARSING_EXCEPTION);

        return data;
    }

    /**
     * Lower-cases each currency key, so "USD": 90.5 is stored as "usd" → 90.5, and keys that
     * differ only in case collapse into one entry holding the later value. nextDouble also accepts
     * numeric strings such as "90.5". Any other value, such as an object or a non-numeric string,
     * is skipped along with its contents.
     */
    private Map<String, Double> parseCurrencyRates(JsonReader reader) throws IOException, ParseException {
        Map<String, Double> result = new HashMap<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            try {
                result.put(name.toLowerCase(), reader.nextDouble());
            } catch (IllegalStateException | NumberFormatException ignored) {
                reader.skipValue();
                continue;
            }
            if (result.size() == 0) {
                throw new ParseException("Currency_rates are broken", CURRENCY_RATES_PARSING_EXCEPTION);
            }
        }
        reader.endObject();
        return result;
    }

}
