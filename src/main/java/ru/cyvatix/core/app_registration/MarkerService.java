/*
 * Declares the two marker endpoints as Retrofit calls: a JSON POST that registers an installation
 * from AppRegistrationParams, and a GET that updates an installation, named by its token, with a
 * marker.
 */
package ru.cyvatix.core.app_registration;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.cyvatix.core.app_registration.object.MarkerData;
import ru.cyvatix.core.app_registration.params.AppRegistrationParams;

public interface MarkerService {
    @POST("/mobile_app_installations.json")
    Call<MarkerData> registerApplicationInstall(@Body AppRegistrationParams data);

    @GET("/mobile_app_installations/{token}/update_from_ad_network")
    Call<MarkerData> registerApplicationInstall(@Path("token") String token, @Query("marker") String marker);
}
