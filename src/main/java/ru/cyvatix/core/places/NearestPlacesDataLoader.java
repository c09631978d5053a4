/*
 * Supplies BaseAsyncLoader with the Retrofit call, a validity check and the success and error
 * hooks for one nearest-places load. Both hooks forward to the listener given at construction.
 */
package ru.cyvatix.core.places;

import java.util.List;

import retrofit2.Call;

import ru.cyvatix.core.http.api.BaseAsyncLoader;
import ru.cyvatix.core.search_airports.SearchAirportsApi;
import ru.cyvatix.core.search_airports.object.PlaceData;

/**
 * Loads the places nearest to the given locale and forwards the result list or error to the
 * listener passed in.
 */
public class NearestPlacesDataLoader extends BaseAsyncLoader<List<PlaceData>> {

    private final String locale;
    private final OnNearestPlacesListener listener;

    public NearestPlacesDataLoader(String locale, OnNearestPlacesListener listener) {
        this.locale = locale;
        this.listener = listener;
    }

    @Override
    protected Call<List<PlaceData>> createCall() {
        // A new call is built from the SearchAirportsApi service each time, using the stored
        // locale.
        return SearchAirportsApi.getService().getNearestPlaces(locale);
    }

    @Override
    protected void onSuccess(List<PlaceData> places) {
        listener.onSuccess(places);
    }

    @Override
    protected boolean isDataValid(List<PlaceData> places) {
        // An empty list counts as valid; only a null body is rejected.
        return places != null;
    }

    @Override
    protected void onError(int errorCode, int httpStatusCode) {
        // A nearest-places load has no search id, so the listener gets an empty string in that
        // slot.
        listener.onError(errorCode, httpStatusCode, "");
    }
}
