/*
 * Turns a Retrofit response body into one SearchIdData by streaming it through a new
 * SearchIdDataParser.
 */
package ru.cyvatix.core.search.search_id_data;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import ru.cyvatix.core.http.exception.ParseException;
import ru.cyvatix.core.search.object.SearchIdData;
import ru.cyvatix.core.search.parsing.SearchIdDataParser;

public class SearchIdConverter implements Converter<ResponseBody, SearchIdData> {
    @Override
    public SearchIdData convert(ResponseBody value) throws IOException {
        SearchIdDataParser searchIdDataParser = new SearchIdDataParser();
        try {
            return searchIdDataParser.parseSearchIdDataJsonString(value.byteStream());
        } catch (ParseException e) {
            // Wrapping lets a ParseException leave convert, which declares only IOException.
            throw new IOException(e);
        }
    }
}
