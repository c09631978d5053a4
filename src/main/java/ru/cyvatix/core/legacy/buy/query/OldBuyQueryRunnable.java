/*
 * Runs one buy request on a worker thread and reports back through a Handler. run creates an
 * OldBuyApi, fetches the data and posts an ErrorRunnable or an EndRunnable to endHandler, so the
 * listener is called on the handler's thread. cancelSearch closes the live connection and drops
 * the listener, and results that were already posted are then delivered to no one.
 */
package ru.cyvatix.core.legacy.buy.query;

import android.os.Handler;

import ru.cyvatix.core.buy.object.BuyData;
import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.http.exception.ApiExceptions;
import ru.cyvatix.core.http.exception.ConnectionException;
import ru.cyvatix.core.legacy.buy.OldBuyApi;
import ru.cyvatix.core.legacy.buy.params.OldBuyParams;
import ru.cyvatix.core.legacy.search.params.OldSearchParams;

@Deprecated
public class OldBuyQueryRunnable implements Runnable {

    private OldBuyParams buyParams;
    private Handler endHandler;
    private OnBuyProcessListener buyDataListener;
    private BuyData buyData;
    /**
     * Created inside run, so it stays null until the worker starts.
     */
    private OldBuyApi buyApi;
    private OldSearchParams searchParams;
    private String gateKey;

    public OldBuyQueryRunnable(OldBuyParams buyParams,
                            Handler endHandler,
                            OldSearchParams searchParams,
                            String gateKey,
                            OnBuyProcessListener buyDataListener) {
        this.buyParams = buyParams;
        this.endHandler = endHandler;
        this.searchParams = searchParams;
        this.buyDataListener = buyDataListener;
        this.gateKey = gateKey;
    }

    @Override
    public void run() {
        buyApi = new OldBuyApi();
        try {
            // If this throws, buyData stays null, so the check below also posts UNKNOWN_EXCEPTION
            // after the specific error.
            buyData = buyApi.getBuyData(buyParams, searchParams);
        } catch (ApiException e) {
            endHandler.post(new ErrorRunnable(ApiExceptions.API_EXCEPTION));
        } catch (ConnectionException e) {
            endHandler.post(new ErrorRunnable(ApiExceptions.CONNECTION_EXCEPTION));
        }

        // A reply counts as success only when data arrived with a null or empty error; any other
        // case posts UNKNOWN_EXCEPTION.
        if (buyData != null && (buyData.getError() == null || buyData.getError().equals(""))) {
            endHandler.post(new EndRunnable(buyData, gateKey));
        } else {
            endHandler.post(new ErrorRunnable(ApiExceptions.UNKNOWN_EXCEPTION));
        }
    }

    /**
     * Both inner classes read buyDataListener when they run on the handler thread, not when they
     * are posted, so a cancel in between silences them.
     */
    public class ErrorRunnable implements Runnable {
        private int errorCode;

        public ErrorRunnable(int errorCode) {
            this.errorCode = errorCode;
        }

        @Override
        public void run() {
            if (buyDataListener != null) buyDataListener.onError(errorCode);
        }
    }

    public class EndRunnable implements Runnable {
        private BuyData buyData;
        private String gateKey;

        public EndRunnable(BuyData buyData, String gateKey) {
            this.buyData = buyData;
            this.gateKey = gateKey;
        }

        @Override
        public void run() {
            if (buyDataListener != null) buyDataListener.onSuccess(buyData, gateKey);
        }
    }

    public void cancelSearch() {
        // run() may not have started yet, so the api can still be missing
        if (buyApi != null) buyApi.closeConnection();
        // Nulled after closing so that any result runnable still queued finds no listener and does
        // nothing.
        buyDataListener = null;
    }
}
