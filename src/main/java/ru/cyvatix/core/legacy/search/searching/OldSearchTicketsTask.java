/*
 * Runs one ticket search at a time. Each start cancels the previous search, wraps the caller's
 * listener so that only the first success, error or cancel reaches it, and submits a search
 * runnable and a progress runnable to an executor. Both runnables post through a Handler bound to
 * the thread that created this object, so listener calls and finishSearch run on that thread. The
 * executor is either the caller's or a cached pool made on demand, which is shut down when the
 * search ends. The last status code is a single static value shared by all instances.
 */
package ru.cyvatix.core.legacy.search.searching;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;

import ru.cyvatix.core.legacy.search.object.OldSearchData;
import ru.cyvatix.core.legacy.search.params.OldSearchParams;

@Deprecated
public class OldSearchTicketsTask {

    /**
     * Written from the search runnable's worker thread when the API throws an ApiException, and
     * read through the static getter; all instances share one value.
     */
    private static String lastSearchStatusCode;
    private ExecutorService executor;
    private OnTicketsSearchListener listener;
    private Future<?> searchFuture;
    private Future<?> progressFuture;
    private OldSearchingRunnable searchRunnable;
    private UpdateProgressRunnable progressRunnable;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this object must
     * be created on a thread that has one, and every posted callback runs there.
     */
    private Handler handler = new Handler();
    /**
     * True only while executor holds a pool that this object created itself.
     */
    private boolean ownsExecutor = false;

    public static void setLastSearchStatusCode(String _lastSearchStatusCode) {
        lastSearchStatusCode = _lastSearchStatusCode;
    }

    public static String getLastTicketsSearchStatusCode() {
        return lastSearchStatusCode;
    }

    public void startTicketsSearch(final OldSearchParams searchParams, final Interceptor loggingInterceptor, final int settedDuration, final ExecutorService executor, final OnTicketsSearchListener listener) {
        // Stored for this and later searches; when null, the four-argument overload creates its
        // own pool. An own pool still held is shut down and given up first, so that finishSearch
        // never shuts down the caller's pool.
        if (ownsExecutor) {
            this.executor.shutdown();
            ownsExecutor = false;
        }
        this.executor = executor;
        startTicketsSearch(searchParams, loggingInterceptor, settedDuration, listener);
    }

    /**
     * Call on the handler's thread. Any running search is canceled first, which sends onCanceled
     * to the old listener, before the new listener is stored.
     */
    public void startTicketsSearch(final OldSearchParams searchParams, final Interceptor loggingInterceptor, final int settedDuration, final OnTicketsSearchListener listener) {
        cancelCurrentSearch();

        this.listener = listener;

        // Each terminal callback runs finishSearch before passing the result on, then clears the
        // listener, so a later result or a later cancelCurrentSearch no longer reaches the caller.
        searchRunnable = new OldSearchingRunnable(searchParams, loggingInterceptor, handler, new OnTicketsSearchListener() {
            @Override
            public void onSuccess(final OldSearchData searchData) {
                finishSearch();
                if (OldSearchTicketsTask.this.listener != null) {
                    OldSearchTicketsTask.this.listener.onSuccess(searchData);
                    OldSearchTicketsTask.this.listener = null;
                }
            }

            @Override
            public void onProgressUpdate(final int progress) {
                if (OldSearchTicketsTask.this.listener != null) {
                    OldSearchTicketsTask.this.listener.onProgressUpdate(progress);
                }
            }

            @Override
            public void onCanceled() {
                finishSearch();
                if (OldSearchTicketsTask.this.listener != null) {
                    OldSearchTicketsTask.this.listener.onCanceled();
                    OldSearchTicketsTask.this.listener = null;
                }
            }

            @Override
            public void onError(final int errorCode, final int responseCode, final String searchID) {
                finishSearch();
                if (OldSearchTicketsTask.this.listener != null) {
                    OldSearchTicketsTask.this.listener.onError(errorCode, responseCode, searchID);
                    OldSearchTicketsTask.this.listener = null;
                }
            }
        });

        if (executor == null) {
            ownsExecutor = true;
            executor = Executors.newCachedThreadPool();
        }

        // Progress goes straight to the caller's listener, not through the wrapper;
        // cancelRunnables clears that reference inside the progress runnable.
        progressRunnable = new UpdateProgressRunnable(settedDuration, listener, handler);

        searchFuture = executor.submit(searchRunnable);
        progressFuture = executor.submit(progressRunnable);
    }

    /**
     * Ends the active search, if any: a caller still waiting gets onCanceled, and both runnables
     * stop delivering.
     */
    public void cancelCurrentSearch() {
        if (listener != null) {
            listener.onCanceled();
            listener = null;
        }

        cancelRunnables();
        // Drops the results that the old search posted before the cancel; else its wrapper would
        // stop and answer the search started next.
        handler.removeCallbacksAndMessages(null);
    }

    private void cancelRunnables() {
        if (searchRunnable != null) {
            searchRunnable.cancelSearch();
        }
        if (progressRunnable != null) {
            progressRunnable.cancelSearch();
        }
    }

    /**
     * Called from the wrapper on the handler thread. cancel(false) does not interrupt a running
     * task, so the progress loop stops through its canceled flag instead.
     */
    private void finishSearch() {
        searchFuture.cancel(false);
        progressFuture.cancel(false);
        cancelRunnables();
        // The own pool is shut down without waiting, since a search started before this one may
        // still be running in it, and the next search creates a fresh one.
        if (ownsExecutor) {
            executor.shutdown();
            executor = null;
            ownsExecutor = false;
        }
    }

    /**
     * Blocks with no time limit until the current executor's tasks have ended; an interrupt during
     * the wait is kept as the thread's interrupt status.
     */
    public void shutdownPool() {
        executor.shutdown();
        try {
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
