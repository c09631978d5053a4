/*
 * Holds the search term and locale for a place lookup and turns them into query parameters. The
 * constant names double as the query keys that SearchAirportsService uses. getUrlParams picks its
 * key set from the app package held in the inherited Context.
 */
package ru.cyvatix.core.search_airports.params;

import java.util.HashMap;
import java.util.Map;

import ru.cyvatix.core.http.api.ApiParams;
import ru.cyvatix.core.utils.CoreDefined;

public class SearchByNameParams extends ApiParams {

	public static final String TERM = "term";
	public static final String Q = "q";
	public static final String LOCALE = "locale";
	public static final String RESPONSE_FORMAT = "response_format";
	public static final String RESPONSE_FORMAT_COMPATIBLE = "compatible";
	private String name;
	/**
	 * There is no setter, so the value always stays "compatible".
	 */
	private String responseFormat = RESPONSE_FORMAT_COMPATIBLE;
	private String locale;


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	/**
	 * JetRadar packages get q plus response_format. Every other package gets term. The locale key
	 * is always added. HashMap accepts nulls, so an unset name or locale appears as a null value.
	 */
	public Map<String, String> getUrlParams() {
		Map<String, String> result = new HashMap<>();
		if (CoreDefined.isJetRadar(getContext())) {
			result.put(RESPONSE_FORMAT, responseFormat);
			result.put(Q, getName());
		} else {
			result.put(TERM, getName());
		}
		result.put(LOCALE, getLocale());

		return result;
	}
}
