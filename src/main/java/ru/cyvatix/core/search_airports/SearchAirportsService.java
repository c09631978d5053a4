package ru.cyvatix.core.search_airports;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.cyvatix.core.search_airports.object.PlaceData;
import ru.cyvatix.core.search_airports.params.SearchByNameParams;

public interface SearchAirportsService {

	/**
	 * Relative paths resolve against the base URL, so this path only matches the base URL chosen
	 * for Cyvatix.
	 */
	@GET("places")
	Call<List<PlaceData>> getCyvatixAirportsByString(@Query(SearchByNameParams.TERM) String term, @Query(SearchByNameParams.LOCALE) String locale);

	@GET("autocomplete/places")
	Call<List<PlaceData>> getJetradarAirportsByString(@Query(SearchByNameParams.Q) String term, @Query(SearchByNameParams.LOCALE) String locale, @Query(SearchByNameParams.RESPONSE_FORMAT) String responseFormat);

	@GET("nearest_places")
	Call<List<PlaceData>> getNearestPlaces(@Query(SearchByNameParams.LOCALE) String locale);

}
