/*
 * Loads buy data for one order through BaseAsyncLoader. createCall builds the Retrofit call from
 * BuyParams and SearchParams, and each result is passed to the BuyProcessListener together with
 * the gate key given at construction. The last successful result is kept so it can be delivered
 * again.
 */
package ru.cyvatix.core.buy;

import retrofit2.Call;

import ru.cyvatix.core.buy.object.BuyData;
import ru.cyvatix.core.buy.params.BuyParams;
import ru.cyvatix.core.buy.query.BuyProcessListener;
import ru.cyvatix.core.http.api.BaseAsyncLoader;
import ru.cyvatix.core.search.params.SearchParams;

/**
 * Process Buy API calls.
 */
public class BuyDataLoader extends BaseAsyncLoader<BuyData> {
    private final BuyParams buyParams;
    private final SearchParams searchParams;
    private final BuyProcessListener listener;
    private final String gateKey;
    private BuyData lastData;

    public BuyDataLoader(BuyParams params, SearchParams searchParams, BuyProcessListener listener, String gateKey) {
        this.buyParams = params;
        this.searchParams = searchParams;
        this.listener = listener;
        this.gateKey = gateKey;
    }

    @Override
    protected boolean isDataValid(BuyData buyData) {
        // A response counts as valid when its error is null or empty; any other error text marks
        // it invalid.
        return buyData.getError() == null || buyData.getError().equals("");
    }

    @Override
    protected Call<BuyData> createCall() {
        // Builds a new service per call; the marker is URL encoded here, and Retrofit adds it as
        // it is.
        return BuyApi.getService(buyParams.getContext()).getBuyData(
                buyParams.getSearchId(),
                buyParams.getOrderUrl(),
                buyParams.getUrlEncodedMarkerWithSource(searchParams),
                String.valueOf(buyParams.getUnique()));
    }

    @Override
    protected void onSuccess(BuyData data) {
        lastData = data;
        listener.onSuccess(data, gateKey);
    }

    @Override
    protected void onError(int errorCode, int statusCode) {
        // Only the error kind is passed on to the listener; the HTTP status is dropped.
        listener.onError(errorCode);
    }

    /**
     * Sends the last successful data to the listener again; before any success, it passes null.
     */
    public void resendBuyUrl() {
        listener.onSuccess(lastData, gateKey);
    }
}
