package ru.cyvatix.core.buy;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.cyvatix.core.buy.object.BuyData;

public interface BuyService {
    /**
     * SearchId and OrderURL are path segments, so Retrofit encodes them as path values; the marker
     * comes URL encoded already.
     */
    @GET("/searches/{SearchId}/order_urls/{OrderURL}.json")
    Call<BuyData> getBuyData(@Path("SearchId") String searchId,
                             @Path("OrderURL") String orderUrl,
                             @Query(value = "marker", encoded = true) String marker,
                             @Query("unique") String unique);
}
