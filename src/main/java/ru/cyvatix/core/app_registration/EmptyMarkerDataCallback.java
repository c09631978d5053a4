/*
 * Callback for marker requests that ignores both outcomes, for callers that send a registration
 * call and need neither its result nor its error.
 */
package ru.cyvatix.core.app_registration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.cyvatix.core.app_registration.object.MarkerData;

/**
 * Does nothing in case of failure or success
 */
public class EmptyMarkerDataCallback implements Callback<MarkerData> {
    @Override
    public void onResponse(Call<MarkerData> call, Response<MarkerData> response) {

    }

    @Override
    public void onFailure(Call<MarkerData> call, Throwable t) {

    }
}
