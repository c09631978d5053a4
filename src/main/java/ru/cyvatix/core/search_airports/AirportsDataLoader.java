/*
 * Loads the places whose names match a search term and passes the outcome to an
 * OnSearchPlacesListener. The BaseAsyncLoader machinery calls createCall to get the Retrofit
 * request and isDataValid to check the parsed list. It then calls onSuccess or onError, and both
 * forward straight to the listener. The term, the locale and the Context that picks the endpoint
 * all come from one SearchByNameParams object, which is fixed when the loader is constructed.
 */
package ru.cyvatix.core.search_airports;

import java.util.List;

import retrofit2.Call;

import ru.cyvatix.core.http.api.BaseAsyncLoader;
import ru.cyvatix.core.search_airports.interfaces.OnSearchPlacesListener;
import ru.cyvatix.core.search_airports.object.PlaceData;
import ru.cyvatix.core.search_airports.params.SearchByNameParams;
import ru.cyvatix.core.utils.CoreDefined;

public class AirportsDataLoader extends BaseAsyncLoader<List<PlaceData>> {

	/**
	 * Read only inside createCall. Its Context decides the endpoint, and its name and locale
	 * become the query values.
	 */
	private final SearchByNameParams searchParams;
	private final OnSearchPlacesListener listener;

	public AirportsDataLoader(SearchByNameParams searchParams, OnSearchPlacesListener listener) {
		super();
		this.searchParams = searchParams;
		this.listener = listener;
	}

	@Override
	protected void onSuccess(List<PlaceData> responseData) {
		listener.onSuccess(responseData);
	}

	@Override
	protected void onError(int errorCode, int httpStatusCode) {
		// The listener takes an error message, but this loader has none, so it always passes an
		// empty string.
		listener.onError(errorCode, httpStatusCode, "");
	}

	@Override
	protected boolean isDataValid(List<PlaceData> responseData) {
		// An empty list is still valid here; only a null body is rejected.
		return responseData != null;
	}

	@Override
	protected Call<List<PlaceData>> createCall() {
		// The endpoint follows the app's package: the Cyvatix package uses the "places" query,
		// every other package (including SDK hosts) uses the autocomplete query with the
		// compatible format.
		return CoreDefined.isCyvatix(searchParams.getContext())
		       ? SearchAirportsApi.getService().getCyvatixAirportsByString(searchParams.getName(), searchParams.getLocale())
		       : SearchAirportsApi.getService().getJetradarAirportsByString(searchParams.getName(), searchParams.getLocale(), SearchByNameParams.RESPONSE_FORMAT_COMPATIBLE);
	}
}
