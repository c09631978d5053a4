/*
 * Makes one blocking search call on a worker thread and reports the outcome through the Handler it
 * was given. A failure becomes an ErrorRunnable carrying an ApiExceptions code, plus the response
 * code and search id for the exception types that have them. A success that has tickets gets its
 * null airport fields replaced by empty strings and is posted as an EndRunnable. EndRunnable reads
 * the listener field when it runs, while each ErrorRunnable is handed the listener as it stands at
 * posting time; cancelSearch clears that field.
 */
package ru.cyvatix.core.legacy.search.searching;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Interceptor;

import ru.cyvatix.core.http.api.BaseAsyncLoader;
import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.http.exception.ApiExceptions;
import ru.cyvatix.core.http.exception.ConnectionException;
import ru.cyvatix.core.http.exception.NoResultsFoundException;
import ru.cyvatix.core.http.exception.ServerException;
import ru.cyvatix.core.http.exception.WrongSignatureException;
import ru.cyvatix.core.http.runnable.ErrorRunnable;
import ru.cyvatix.core.legacy.search.OldSearchApi;
import ru.cyvatix.core.legacy.search.object.OldSearchData;
import ru.cyvatix.core.legacy.search.params.OldSearchParams;
import ru.cyvatix.core.search.object.AirportData;

@Deprecated
public class OldSearchingRunnable implements Runnable {

    private OnTicketsSearchListener listener;
    private OldSearchApi api;
    private OldSearchData searchData;
    private OldSearchParams searchParams;
    private Handler handler;
    private Interceptor interceptor;

    public OldSearchingRunnable(OldSearchParams searchParams, Interceptor loggingInterceptor, Handler endHandler, OnTicketsSearchListener searchResultListener) {
        listener = searchResultListener;
        this.searchParams = searchParams;
        this.handler = endHandler;
        this.interceptor = loggingInterceptor;
    }

    @Override
    public void run() {
       
        // The api is created on the worker thread inside run, so cancelSearch can close a
        // connection only after this line; before it, clearing the listener is cancelSearch's only
        // effect.
        api = new OldSearchApi();

        try {
            searchData = api.doSearch(searchParams, interceptor);
            // The finish time is stamped on the worker thread right after the response arrives,
            // before defaults are filled in.
            searchData.setLastSearchFinishTime(System.currentTimeMillis());
        } catch (ApiException e) {
            // Only this exception type updates the shared status code; every other failure leaves
            // the previous value in place.
            OldSearchTicketsTask.setLastSearchStatusCode(String.valueOf(e.getResponseCode()));
            // A missing response code becomes RESPONSE_CODE_UNKNOWN and a missing search id an
            // empty string, so the error callback gets no nulls. The same mapping repeats for the
            // other exceptions that carry these values.
            handler.post(new ErrorRunnable(
                    e.getExceptionCode(),
                    e.getResponseCode() == null ? BaseAsyncLoader.RESPONSE_CODE_UNKNOWN : e.getResponseCode(),
                    e.getSearchId() == null ? "" : e.getSearchId(),
                    listener));
        } catch (ConnectionException e) {
            // Connection and IO failures carry no response code or search id, so the two-argument
            // ErrorRunnable is used.
            handler.post(new ErrorRunnable(ApiExceptions.CONNECTION_EXCEPTION, listener));
        } catch (WrongSignatureException e) {
            handler.post(new ErrorRunnable(
                    ApiExceptions.WRONG_SIGNATURE_EXCEPTION,
                    e.getResponseCode() == null ? BaseAsyncLoader.RESPONSE_CODE_UNKNOWN : e.getResponseCode(),
                    e.getSearchId() == null ? "" : e.getSearchId(),
                    listener));
        } catch (NoResultsFoundException e) {
            handler.post(new ErrorRunnable(
                    ApiExceptions.NO_RESULTS_EXCEPTION,
                    e.getResponseCode() == null ? BaseAsyncLoader.RESPONSE_CODE_UNKNOWN : e.getResponseCode(),
                    e.getSearchId() == null ? "" : e.getSearchId(),
                    listener));
        } catch (IOException e) {
            handler.post(new ErrorRunnable(ApiExceptions.IO_EXCEPTION, listener));
        } catch (ServerException e) {
            handler.post(new ErrorRunnable(
                    ApiExceptions.SERVER_EXCEPTION,
                    e.getResponseCode() == null ? BaseAsyncLoader.RESPONSE_CODE_UNKNOWN : e.getResponseCode(),
                    e.getSearchId() == null ? "" : e.getSearchId(),
                    listener));
        }

        // the error has already been posted when the search failed
        if (searchData == null) {
            return;
        }

        // Data without tickets is reported as NO_RESULTS_EXCEPTION, as NoResultsFoundException is.
        if (searchData.getTickets() != null) {
            this.fillAirportDefaults(searchData);
            handler.post(new EndRunnable(searchData));
        } else {
            handler.post(new ErrorRunnable(ApiExceptions.NO_RESULTS_EXCEPTION, listener));
        }
    }

    /**
     * Walks every airport code in the result. A null entry is replaced by an AirportData with
     * empty city, country and name, and any null field of an existing entry is set to an empty
     * string, so listeners can read these fields without null checks.
     */
    private void fillAirportDefaults(OldSearchData searchData) {

        for (String IATA : searchData.getAirports().keySet()) {

            AirportData airport = searchData.getAirports().get(IATA);

            if (airport == null) {
                AirportData newAirport = new AirportData();
                newAirport.setCity("");
                newAirport.setCountry("");
                newAirport.setName("");
                searchData.getAirports().put(IATA, newAirport);
                airport = searchData.getAirports().get(IATA);
            }
            if (airport.getCity() == null) {
                airport.setCity("");
            }
            if (airport.getCountry() == null) {
                airport.setCountry("");
            }
            if (airport.getName() == null) {
                airport.setName("");
            }

        }

    }

    /**
     * Runs on the handler's thread and hands the result to whatever listener the outer instance
     * holds at that moment.
     */
    public class EndRunnable implements Runnable {

        private final OldSearchData searchData;

        public EndRunnable(OldSearchData searchData) {
            this.searchData = searchData;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onSuccess(searchData);
            }
        }
    }

    /**
     * Clearing the listener silences any result already posted, and comes first, so the error that
     * closing the connection makes of a blocking doSearch reaches no one.
     */
    public void cancelSearch() {
        listener = null;
        if (api != null) {
            api.closeConnection();
        }
    }
}
