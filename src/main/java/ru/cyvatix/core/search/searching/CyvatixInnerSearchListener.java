/*
 * Callbacks of one search run: the final result, progress, cancellation, the later magic fare
 * result and interim ticket counts, plus the error callback inherited from HttpErrorListener.
 * SearchProposalsTask both implements these and forwards them.
 */
package ru.cyvatix.core.search.searching;

import java.util.Map;

import ru.cyvatix.core.http.runnable.HttpErrorListener;
import ru.cyvatix.core.search.object.SearchData;

public interface CyvatixInnerSearchListener extends HttpErrorListener {

    public void onSuccess(SearchData searchData);

    public void onProgressUpdate(int progress);

    public void onCanceled();

    public void onMagicFareLoaded(SearchData searchData, boolean haveMagicFareData);

    public void onTicketCountChanged(int ticketCount, int minPrice, Map<String, Double> currencyRates, boolean isFinalData);
}
