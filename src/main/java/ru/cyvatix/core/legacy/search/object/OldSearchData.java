package ru.cyvatix.core.legacy.search.object;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.cyvatix.core.legacy.search.OldSearchApi;
import ru.cyvatix.core.search.object.AirlineData;
import ru.cyvatix.core.search.object.AirportData;
import ru.cyvatix.core.search.object.GateData;

/**
 * Container class for search results
 */

@Deprecated
public class OldSearchData {
    private SearchParamsAttributesData paramsAttributes;
    private String searchId;
    private Integer searchCacheTime;
    private List<TicketData> tickets;
    private List<GateData> gatesInfo;
    private Map<String, AirlineData> airlines;
    private Map<String, AirportData> airports;
    private Map<String, Double> currencyRates;
    private FilterBoundaryData filtersBoundary;
    private long lastSearchFinishTime;

    public OldSearchData() {
    }

    /**
     * @return container object for used search parameters
     */
    public SearchParamsAttributesData getParamsAttributes() {
        return paramsAttributes;
    }

    public void setParamsAttributes(SearchParamsAttributesData params_attributes) {
        this.paramsAttributes = params_attributes;
    }

    /**
     * @return search id value
     */
    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String search_id) {
        this.searchId = search_id;
    }

    /**
     * @return search cache time, 15 if not set
     */
    public Integer getSearchCacheTime() {
        // Falls back to 15 when no cache time was given.
        return searchCacheTime == null ? OldSearchApi.DEFAULT_SEARCH_CACHE_TIME : searchCacheTime;
    }

    public void setSearchCacheTime(Integer search_cache_time) {
        this.searchCacheTime = search_cache_time;
    }

    /**
     * @return list of TicketData objects with search results
     */
    public List<TicketData> getTickets() {
        return tickets;
    }

    public void setTickets(List<TicketData> tickets) {
        this.tickets = tickets;
    }

    /**
     * @return list of GateData objects with gates info
     */
    public List<GateData> getGatesInfo() {
        return gatesInfo;
    }

    public void setGatesInfo(List<GateData> gates_info) {
        this.gatesInfo = gates_info;
    }

    /**
     * @return map of AirlineData objects by airline id
     */
    public Map<String, AirlineData> getAirlines() {
        return airlines;
    }

    public void setAirlines(Map<String, AirlineData> airlines) {
        this.airlines = airlines;
    }

    /**
     * @return map of AirportData objects by airport iata
     */
    public Map<String, AirportData> getAirports() {
        return airports;
    }

    public void setAirports(Map<String, AirportData> airports) {
        this.airports = airports;
    }

    /**
     * @return map of currency rates
     */
    public Map<String, Double> getCurrencyRates() {
        return currencyRates;
    }

    public void setCurrencyRates(Map<String, Double> currency_rates) {
        this.currencyRates = currency_rates;
    }

    /**
     * @return FilterBoundaryData object with filter boundaries being valid for current search results
     */
    public FilterBoundaryData getFiltersBoundary() {
        return filtersBoundary;
    }

    public void setFiltersBoundary(FilterBoundaryData filters_boundary) {
        this.filtersBoundary = filters_boundary;
    }

    /**
     * @return GateData object for the gate with the specified id, null if the object is not found
     */
    public GateData getGateById(String id) {
        // Returns the first match in list order and null if none matches; throws if gatesInfo is
        // null or a gate has a null id.
        GateData gate = null;
        Iterator<GateData> iterator = this.gatesInfo.iterator();

        while (iterator.hasNext()) {
            GateData g = iterator.next();
            if (g.getId().equals(id)) {
                gate = g;
                break;
            }
        }

        return gate;
    }

    public long getLastSearchFinishTime() {
        return lastSearchFinishTime;
    }

    public void setLastSearchFinishTime(long lastSearchFinishTime) {
        this.lastSearchFinishTime = lastSearchFinishTime;
    }

    /**
     * Throws NullPointerException when the IATA code is not in airports; getAirportByIata returns
     * null instead.
     */
    public String getAirportNameByIata(String iata) {
        return airports.get(iata).getName();
    }

    public String getCityNameByIata(String iata) {
        return airports.get(iata).getCity();
    }

    public AirportData getAirportByIata(String iata) {
        return airports.get(iata);
    }
}
