package ru.cyvatix.core.legacy.buy.query;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import ru.cyvatix.core.buy.object.BuyData;
import ru.cyvatix.core.legacy.buy.params.OldBuyParams;
import ru.cyvatix.core.legacy.search.params.OldSearchParams;

@Deprecated
public class OldBuyQueryTask {

    private boolean ownsPool = false;
    /**
     * Created without a Looper, so this object must be constructed on a thread that has one, and
     * results are delivered there.
     */
    private Handler handler = new Handler();
    private ExecutorService executorService;
    private OldBuyQueryRunnable queryRunnable;
    private Future<?> searchFuture;
    private OnBuyProcessListener listener;
    private BuyData buyData;
    private String gateKey;

    /**
     * An outside pool is kept for later calls and is never shut down here: an own pool still held
     * is shut down and given up first, so ownsPool is false.
     */
    public void startBuyQueryTask(OldBuyParams params, OldSearchParams searchParams, String gateKey, ExecutorService pool, OnBuyProcessListener listener) {
        if (ownsPool) {
            executorService.shutdown();
            ownsPool = false;
        }
        this.executorService = pool;
        startBuyQueryTask(params, searchParams, gateKey, listener);
    }

    public void startBuyQueryTask(OldBuyParams params, OldSearchParams searchParams, String gateKey, OnBuyProcessListener listener) {
        // Cancels before replacing the listener, so onCanceled() reaches the previous caller and
        // not the new one.
        cancelCurrentSearch();
        this.listener = listener;

        queryRunnable = new OldBuyQueryRunnable(params, handler, searchParams, gateKey, new OnBuyProcessListener() {
            @Override
            public void onSuccess(BuyData buyData, String gateKey) {
                releaseQuery();
                OldBuyQueryTask.this.buyData = buyData;
                OldBuyQueryTask.this.gateKey = gateKey;
                if (OldBuyQueryTask.this.listener != null) {
                    OldBuyQueryTask.this.listener.onSuccess(buyData, gateKey);
                }
            }

            @Override
            public void onError(int errorCode) {
                releaseQuery();
                if (OldBuyQueryTask.this.listener != null) {
                    OldBuyQueryTask.this.listener.onError(errorCode);
                }
            }

            @Override
            public void onCanceled() {
                releaseQuery();
                if (OldBuyQueryTask.this.listener != null) {
                    OldBuyQueryTask.this.listener.onCanceled();
                }
            }


        });

        // A pool is created only when none was given; releaseQuery() shuts it down after the query
        // finishes.
        if (executorService == null) {
            ownsPool = true;
            executorService = Executors.newCachedThreadPool();
        }

        searchFuture = executorService.submit(queryRunnable);
    }

    public void cancelCurrentSearch() {
        if (this.listener != null) {
            this.listener.onCanceled();
            this.listener = null;
        }
        cancelQueryRunnable();
    }

    private void cancelQueryRunnable() {
        if (queryRunnable != null) queryRunnable.cancelSearch();
    }

    /**
     * Replays the last successful result; before any success, buyData and gateKey are null.
     */
    public void resendBuyUrl() {
        if (this.listener != null) {
            this.listener.onSuccess(buyData, gateKey);
        }
    }

    /**
     * Runs on the handler thread after the worker has posted its result. The own pool is shut down
     * without waiting, since a query started before this one may still be running in it.
     */
    private void releaseQuery() {
        searchFuture.cancel(false);
        cancelQueryRunnable();

        if (ownsPool) {
            executorService.shutdown();
            // the own pool is gone, so the next query creates a fresh one
            executorService = null;
            ownsPool = false;
        }
    }

    public void shutdownPool() {
        executorService.shutdown();
        try {
            // Waits with no practical limit; an interrupt ends the wait and restores the interrupt
            // flag.
            executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
