package ru.cyvatix.core.legacy.search.object;

/**
 * Container class for used search parameters
 */

@Deprecated
public class SearchParamsAttributesData {
    /**
     * Both values stay null until they are set.
     */
    private String originIata;
    private String destinationIata;

    /**
     * @return Origin airport iata
     */
    public String getOriginIata() {
        return originIata;
    }

    public void setOriginIata(String origin_iata) {
        this.originIata = origin_iata;
    }

    /**
     * @return Destination airport iata
     */
    public String getDestinationIata() {
        return destinationIata;
    }

    public void setDestinationIata(String destination_iata) {
        this.destinationIata = destination_iata;
    }
}
