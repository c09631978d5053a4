/*
 * Runs the search polling loop on a worker thread and posts every result back through a Handler.
 * It fetches a search id, then every 3 seconds loads new result parts and merges them into one
 * SearchData. When a part marked ready_to_display arrives, the merged data is validated and posted
 * as the final result. Later parts are gathered separately as magic fare data until a part
 * carrying only a search id ends the run. The count, end and magic fare runnables read the
 * listener field when they run, so stop() silences those still queued.
 */
package ru.cyvatix.core.search.searching;

import android.os.Handler;

import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

import ru.cyvatix.core.http.api.BaseAsyncLoader;
import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.http.exception.ApiExceptions;
import ru.cyvatix.core.http.exception.ConnectionException;
import ru.cyvatix.core.http.exception.NoResultsFoundException;
import ru.cyvatix.core.http.exception.ParseException;
import ru.cyvatix.core.http.exception.ServerException;
import ru.cyvatix.core.http.exception.WrongSignatureException;
import ru.cyvatix.core.http.runnable.ErrorRunnable;
import ru.cyvatix.core.search.SearchDataLoader;
import ru.cyvatix.core.search.SearchDataValidator;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.object.SearchIdData;
import ru.cyvatix.core.search.params.SearchParams;

class SearchingRunnable implements Runnable {

    private CyvatixInnerSearchListener listener;
    private Handler handler;
    private SearchParams searchParams;
    private SearchDataLoader loader;
    private Interceptor interceptor;

    /**
     * Volatile because stop() is called from another thread; the loop reads it once per pass.
     */
    private volatile boolean running = true;

    public SearchingRunnable(SearchParams searchParams, Interceptor loggingInterceptor, Handler endHandler, CyvatixInnerSearchListener searchResultListener) {
        listener = searchResultListener;
        this.searchParams = searchParams;
        this.handler = endHandler;
        this.interceptor = loggingInterceptor;
    }

    @Override
    public void run() {
        // Set by the first ready_to_display part; after that, parts no longer go into searchData.
        boolean isFinalSearchDataReady = false;
        // Turns true when a part with proposals arrives after the final result, and only then is
        // magic fare data collected.
        boolean haveMagicFareData = false;

        SearchDataValidator searchDataValidator = new SearchDataValidator();

        loader = new SearchDataLoader();
        SearchData searchData = new SearchData();
        SearchData searchDataMagicFare = new SearchData();

        searchData.initEmptyCollections();
        searchDataMagicFare.initEmptyCollections();

        // Cleared when the final result is posted, which stops the interim count updates.
        boolean searching = true;
        // Signature and marker are set on the params before any request is made.
        searchParams.setupSignature();
        searchParams.setupMarker();
        try {

            SearchIdData searchIdData = loader.loadSearchIdData(searchParams, interceptor);

            // A null result is treated as unparseable and reported as PARSING_EXCEPTION.
            if (searchIdData == null) {
                throw new ParseException();
            }

            while (running) {
                try {
                    // Waits before every poll, the first included. An interrupt only ends the wait
                    // early; the pass goes on, and the running flag decides whether the loop
                    // continues.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Interim counts report data merged in earlier passes, so the first poll posts
                // none; for example, 12 merged proposals post a count of 12 with isFinalData
                // false.
                if (searchData.getProposals() != null && searchData.getProposals().size() != 0 && searching) {
                    handler.post(new TicketCountChanged(searchData.getProposals().size(), searchDataValidator.getMinPriceForSearchData(searchData), searchIdData.getCurrencyRates(), false));
                }

                List<SearchData> searchDataList = loader.loadSearchDataParts(searchParams.getContext(), interceptor, searchIdData);
                if (searchDataList == null) {
                    throw new ParseException();
                }
                for (SearchData searchDataI : searchDataList) {
                    // Only the first ready part counts. The accumulated searchData is validated
                    // before this part would be merged, and because isFinalSearchDataReady is then
                    // set, the ready part itself never joins searchData.
                    if (isReadyToDisplay(searchDataI) && !isFinalSearchDataReady) {
                        searchData.setCurrencies(searchIdData.getCurrencyRates());
                        searchData = searchDataValidator.validateAndFixSearchData(searchData);
                        if (searchData.getProposals() != null && !searchData.getProposals().isEmpty()) {
                            handler.post(new TicketCountChanged(searchData.getProposals().size(), searchDataValidator.getMinPriceForSearchData(searchData), searchIdData.getCurrencyRates(), true));

                            searchData.setSearchCompletionTime(System.currentTimeMillis());
                            handler.post(new EndRunnable(searchData));
                            isFinalSearchDataReady = true;
                            searching = false;
                        } else {
                            // A ready result with no proposals is reported as NO_RESULTS_EXCEPTION,
                            // and the magic fare phase still goes ahead.
                            handler.post(new ErrorRunnable(ApiExceptions.NO_RESULTS_EXCEPTION, listener));
                            isFinalSearchDataReady = true;
                        }
                    }


                    // Checked after the ready branch, so a ready part that has proposals itself
                    // already turns on magic fare collection.
                    if (isFinalSearchDataReady && searchDataI != null && searchDataI.getProposals() != null && !searchDataI.getProposals().isEmpty() && !haveMagicFareData) {
                        haveMagicFareData = true;
                    }


                    // Ending marker: the gathered magic fare data is validated and posted, and
                    // returning ends the thread even while running is still true, so later parts
                    // in the same list are ignored.
                    if (isMagicFareResult(searchDataI)) {
                        SearchData magicFareSearchData = searchDataValidator.validateAndFixSearchData(searchDataMagicFare);
                        handler.post(new MagicFareLoadedRunnable(magicFareSearchData, haveMagicFareData));
                        return;
                    }

                    if (!isFinalSearchDataReady) {
                        searchData = mergeData(searchData, searchDataI);
                    }

                    if (haveMagicFareData) {
                        if (searchDataI != null && searchDataI.getProposals() != null && !searchDataI.getProposals().isEmpty()) {
                            // The first magic fare part seeds the set with the currency rates and
                            // with the main result's gate data before merging.
                            if (searchDataMagicFare.getProposals().isEmpty()) {
                                searchDataMagicFare.setCurrencies(searchIdData.getCurrencyRates());
                                mergeMagicFareWithGates(searchDataMagicFare, searchData);
                            }
                            searchDataMagicFare = mergeData(searchDataMagicFare, searchDataI);
                        }
                    }
                }
            }
        } catch (ConnectionException e) {
            handler.post(new ErrorRunnable(35, listener));
        } catch (WrongSignatureException e) {
            // A missing response code falls back to BaseAsyncLoader.RESPONSE_CODE_UNKNOWN, and a
            // missing search id to an empty string.
            handler.post(new ErrorRunnable(ApiExceptions.WRONG_SIGNATURE_EXCEPTION, e.getResponseCode() == null ? BaseAsyncLoader.RESPONSE_CODE_UNKNOWN : e.getResponseCode(), e.getSearchId() == null ? "" : e.getSearchId(), listener));
        } catch (ServerException e) {
            handler.post(new ErrorRunnable(ApiExceptions.SERVER_EXCEPTION, e.getResponseCode() == null ? BaseAsyncLoader.RESPONSE_CODE_UNKNOWN : e.getResponseCode(), e.getSearchId() == null ? "" : e.getSearchId(), listener));
        } catch (NoResultsFoundException e) {
            handler.post(new ErrorRunnable(ApiExceptions.NO_RESULTS_EXCEPTION, e.getResponseCode() == null ? BaseAsyncLoader.RESPONSE_CODE_UNKNOWN : e.getResponseCode(), e.getSearchId() == null ? "" : e.getSearchId(), listener));
        } catch (ParseException e) {
            // Also catches the ParseException thrown above for null id data or a null part list.
            handler.post(new ErrorRunnable(ApiExceptions.PARSING_EXCEPTION, listener));
        } catch (ApiException e) {
            handler.post(new ErrorRunnable(ApiExceptions.API_EXCEPTION, listener));
        }
    }

    /**
     * Merges in place; the returned object is always searchDataFrom.
     */
    private SearchData mergeData(SearchData searchDataFrom, SearchData searchDataWhat) {
        searchDataFrom.mergeSearchData(searchDataWhat);
        return searchDataFrom;
    }

    /**
     * Copies gate data from searchData into searchDataMF in place; the caller ignores the return
     * value.
     */
    private SearchData mergeMagicFareWithGates(SearchData searchDataMF, SearchData searchData) {
        searchDataMF.mergeMagicFareWithGatesCopy(searchData);
        return searchData;
    }

    /**
     * The status comparison ignores case; a null part or null status is not ready.
     */
    private boolean isReadyToDisplay(SearchData searchData) {
        return searchData != null && searchData.getStatus() != null && searchData.getStatus().equalsIgnoreCase("ready_to_display");
    }

    /**
     * Recognises the ending marker: a non-null part where, of the fields checked, only the search
     * id is set.
     */
    private boolean isMagicFareResult(SearchData searchData) {
        return searchData != null && searchData.getStatus() == null && searchData.getProposals() == null && searchData.getAirlines() == null &&
                searchData.getAirports() == null && searchData.getGatesInfo() == null && searchData.getSearchId() != null;
    }

    /**
     * Clearing listener makes the queued inner runnables do nothing, and the loop exits at its
     * next check of running.
     */
    public void stop() {
        running = false;
        listener = null;
    }

    /**
     * Posted once, when the ending marker arrives, and carries whether any proposals were gathered
     * after the final result.
     */
    public class MagicFareLoadedRunnable implements Runnable {

        private final SearchData searchData;
        private boolean haveMagicFareData;

        public MagicFareLoadedRunnable(SearchData searchData, boolean haveMagicFareData) {
            this.haveMagicFareData = haveMagicFareData;
            this.searchData = searchData;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onMagicFareLoaded(searchData, haveMagicFareData);
            }
        }
    }

    /**
     * Posted for interim counts with finalData false, and once for the final count with true.
     */
    public class TicketCountChanged implements Runnable {

        private int ticketCount;
        private boolean finalData;
        private Map<String, Double> currencyRates;
        private int minPrice;

        public TicketCountChanged(int ticketCount, int minPrice, Map<String, Double> currencyRates, boolean isFinalData) {
            this.ticketCount = ticketCount;
            this.finalData = isFinalData;
            this.minPrice = minPrice;
            this.currencyRates = currencyRates;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onTicketCountChanged(ticketCount, minPrice, currencyRates, finalData);
            }
        }
    }

    /**
     * Delivers the validated final result, at most once per run, since later ready parts are
     * skipped.
     */
    public class EndRunnable implements Runnable {

        private final SearchData searchData;

        public EndRunnable(SearchData searchData) {
            this.searchData = searchData;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onSuccess(searchData);
            }
        }
    }


}
