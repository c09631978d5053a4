/*
 * Turns a Retrofit response body into a list of SearchData by streaming it through a new
 * SearchDataParser.
 */
package ru.cyvatix.core.search.search_data;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import ru.cyvatix.core.http.exception.ParseException;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.parsing.SearchDataParser;

public class SearchDataListConverter implements Converter<ResponseBody, List<SearchData>> {
    @Override
    public List<SearchData> convert(ResponseBody value) throws IOException {
        SearchDataParser searchDataParser = new SearchDataParser();
        try {
            return searchDataParser.parseSearchDataJsonString(value.byteStream());
        } catch (ParseException e) {
            // ParseException is wrapped because convert may only throw IOException, so Retrofit
            // reports a parse failure as an I/O error.
            throw new IOException(e);
        }
    }
}
