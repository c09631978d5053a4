package ru.cyvatix.core.search_airports.object;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one place (airport or city) from the places answers.
 */
public class PlaceData {

    /**
     * Gson fills these by name; city_name and country_name map to camel case, and absent keys stay
     * null.
     */
    private String code;
    private String name;
    @SerializedName("city_name")
    private String cityName;
    @SerializedName("country_name")
    private String countryName;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountryName() {
        return countryName;
    }
}
