package ru.cyvatix.core.search.object;

import java.util.Map;

/**
 * Answer to a search start: the id to poll results with and the currency rates of the search.
 */
public class SearchIdData {

    private String searchId;
    /**
     * Null when the answer has no rates.
     */
    private Map<String, Double> currencyRates;
    private Boolean openJaw;
    private String userIp;

    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public Map<String, Double> getCurrencyRates() {
        return currencyRates;
    }

    public void setCurrencyRates(Map<String, Double> currencyRates) {
        this.currencyRates = currencyRates;
    }

    public void setOpenJaw(Boolean openJaw) {
        this.openJaw = openJaw;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }
}
