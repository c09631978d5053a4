package ru.cyvatix.core.search;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.object.SearchIdData;
import ru.cyvatix.core.search.params.SearchParams;

/**
 * A search is started by posting its params, which answers the search id; its results are then
 * polled in parts.
 */
public interface SearchService {

    /**
     * Paths start with "/", so Retrofit resolves them from the host root, dropping any path of the
     * base URL.
     */
    @POST("/v1/searches/sdk")
    Call<SearchIdData> getJetradarAndSdkSearchIdData(@Body SearchParams searchParams);

    @POST("/v1/searches/mobile")
    Call<SearchIdData> getCyvatixSearchIdData(@Body SearchParams searchParams);

    @GET("/v1/searches/results")
    Call<List<SearchData>> getSearchResultsPart(@Query("uuid") String searchId, @Query("rnd") String randomString);
}
