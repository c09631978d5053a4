/*
 * Builds the Retrofit client for the place-search endpoints declared in SearchAirportsService. The
 * base URL is picked from the SDK-wide context: the Cyvatix package gets one host and every other
 * package gets the other. A non-null CoreDefined.testingServer overrides both hosts.
 */
package ru.cyvatix.core.search_airports;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.cyvatix.core.CyvatixSDK;
import ru.cyvatix.core.HeadersInterceptor;
import ru.cyvatix.core.utils.CoreDefined;

public class SearchAirportsApi {

	public static final String SEARCH_AIRPORTS_AS_BASE_URL = "https://places.travel-search.example/";
	public static final String SEARCH_AIRPORTS_JR_BASE_URL = "https://www.flight-search.example/";

	/**
	 * Each call creates a new interceptor, OkHttpClient and Retrofit instance, so nothing is
	 * cached between requests. Callers that need several calls can reuse the returned service.
	 */
	public static SearchAirportsService getService() {
		HeadersInterceptor interceptor = new HeadersInterceptor();
		interceptor.addHeader("Content-Encoding", "gson");
		OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(interceptor)
		                                                      .build();
		return new Retrofit.Builder().client(okHttpClient)
		                             .baseUrl(getBaseUrl())
		                             .addConverterFactory(GsonConverterFactory.create())
		                             .build()
		                             .create(SearchAirportsService.class);
	}

	/**
	 * Uses CyvatixSDK's context, not the context of the request params. The SDK instance must
	 * therefore be initialised before any service is built.
	 */
	private static String getBaseUrl() {
		return CoreDefined.getApiBaseUrl(CoreDefined.isCyvatix(CyvatixSDK.getInstance().getContext())
		       ? SEARCH_AIRPORTS_AS_BASE_URL
		       : SEARCH_AIRPORTS_JR_BASE_URL);
	}
}
