/*
 * Holds two static callbacks for a search listener. As shown, both methods take their arguments
 * and return without doing anything, so calling them changes no state.
 */
package ru.cyvatix.core.search.searching.utils;

import java.util.Map;

import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.searching.SearchListener;

public class SearchCallbackUtils {

    public static void onTicketCountChanged(SearchListener searchListener, int ticketCount, int minPrice, Map<String, Double> currencyRates, boolean isFinalData) {
    }

    public static void onMagicFareLoaded(SearchListener searchListener,SearchData searchData, boolean haveMagicFareData) {
    }
}
