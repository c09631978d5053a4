/*
 * Carries an airport's name, city, country, rating and railway-station flag as read by Gson, along
 * with a map of the name in grammatical cases keyed by the short case constants. Callers ask for
 * one form through getAirportNameInSpecificCase, which falls back to the plain name.
 */
package ru.cyvatix.core.search.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class AirportData {

	@Expose
	private String              name;
	@Expose
	private String              city;
	@Expose
	private String              country;
	@Expose
	@SerializedName("average_rate")
	private String              averageRate;
	@Expose
	@SerializedName("railway_station")
	private boolean             railStation;
	@Expose
	private Map<String, String> cases;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
	
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * The rate is kept as text, so null or empty gives 0.0 and non-numeric text throws
	 * NumberFormatException.
	 */
	public Double getAverageRate() {
		Double r = 0.0;
		
		if (averageRate != null && averageRate.length() != 0)
			r = Double.parseDouble(averageRate);
		return r;
	}

	public void setAverageRate(String averageRate) {
		this.averageRate = averageRate;
	}

	public boolean isRailStation() {
		return railStation;
	}

	public static final String RO_CASE = "ro";
	public static final String DA_CASE = "da";
	public static final String PR_CASE = "pr";
	public static final String VI_CASE = "vi";
	public static final String TV_CASE = "tv";

	/**
	 * With SOURCE retention the marker is dropped at compile time and does not check the key
	 * passed.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface NounCase {
	}

	/**
	 * Returns airport name in specific case
	 *
	 * @param nounCase noun case key
	 * @return airport name or {@link AirportData#name} if not found
	 */
	public String getAirportNameInSpecificCase(@NounCase String nounCase) {
		// This returns name when the map is null or the key is absent or maps to null. For
		// example, with cases {ro: X}, asking for DA_CASE yields name.
		return cases != null
				? cases.get(nounCase) == null ? name : cases.get(nounCase) : name;
	}

	@Nullable
	public Map<String, String> getCases() {
		return cases;
	}
}
