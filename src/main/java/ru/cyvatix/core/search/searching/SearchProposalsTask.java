/*
 * Runs one ticket search at a time on a background thread and relays its events to the caller's
 * listener. startTicketsSearch cancels any earlier search and starts SearchingRunnable with this
 * task as its listener. It drives progress with a ValueAnimator, or before API 11 with an
 * UpdateProgressRunnable thread. Events posted through the shared handler reach this class, which
 * forwards them. Cancel, magic fare loaded and error are terminal: they stop the threads and drop
 * the listener so nothing more reaches it, while onSuccess is not, since the magic fare phase
 * keeps running after it.
 */
package ru.cyvatix.core.search.searching;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;

import ru.cyvatix.core.http.exception.ApiExceptions;
import ru.cyvatix.core.http.runnable.ErrorRunnable;
import ru.cyvatix.core.search.SearchApi;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.params.SearchParams;

public class SearchProposalsTask implements CyvatixInnerSearchListener {

	/**
	 * Shared by every task instance and touched only through the static accessors below.
	 */
	private static String lastSearchStatusCode;
	private CyvatixInnerSearchListener listener;
	private UpdateProgressRunnable progressRunnable;
	private SearchingRunnable searchingRunnable;
	private ValueAnimator animator;
	private Thread searchThread, progressThread;
    /**
     * Built with the task, so it posts to the looper of the thread that creates the task, and all
     * worker results run there.
     */
    private Handler handler = new Handler();

	@Override
	public void onSuccess(SearchData searchData) {
		if (listener != null) {
			listener.onSuccess(searchData);
		}
	}

	@Override
	public void onProgressUpdate(int progress) {
		if (listener != null) {
			listener.onProgressUpdate(progress);
		}
	}

	/**
	 * Terminal event: stops both threads, notifies the listener once, then clears it so events
	 * still queued are dropped.
	 */
	@Override
	public void onCanceled() {
		interruptThreads();
        if (listener != null) {
            listener.onCanceled();
            listener = null;
        }
	}

	@Override
	public void onMagicFareLoaded(SearchData searchData, boolean haveMagicFareData) {
		interruptThreads();
        if (listener != null) {
            listener.onMagicFareLoaded(searchData, haveMagicFareData);
            listener = null;
        }
	}

    @Override
    public void onTicketCountChanged(int ticketCount, int minPrice, Map<String, Double> currencyRates, boolean isFinalData) {
        if (listener != null) {
            listener.onTicketCountChanged(ticketCount, minPrice, currencyRates, isFinalData);
        }
    }

    /**
     * Errors end the search like cancellation, including the API_EXCEPTION posted by the uncaught
     * exception handler.
     */
    @Override
	public void onError(int errorCode, int responseCode, String searchId) {
		interruptThreads();
        if (listener != null) {
            listener.onError(errorCode, responseCode, searchId);
            listener = null;
        }
	}

	public static void setLastSearchStatusCode(String statusCode) {
		lastSearchStatusCode = statusCode;
	}

	public static String getLastTicketsSearchStatusCode() {
		return lastSearchStatusCode;
	}

	/**
	 * The duration only sets how long the progress takes to fill; the search itself runs until a
	 * terminal event.
	 */
	public void startTicketsSearch(final SearchParams searchParams, final Interceptor interceptor, CyvatixInnerSearchListener onTicketsSearchListener) {
		startTicketsSearch(searchParams, interceptor, SearchApi.DEFAULT_SEARCH_DURATION_SEC, onTicketsSearchListener);
	}

	public void startTicketsSearch(final SearchParams searchParams, final Interceptor interceptor, int searchDuration, CyvatixInnerSearchListener listener) {
		// Runs before the new listener is stored, so onCanceled goes to the previous caller and
		// not to the new one.
		cancelCurrentSearch();

		this.listener = listener;

		// The runnable gets this task, not the caller's listener, so its events pass through the
		// forwarding methods here.
		searchingRunnable = new SearchingRunnable(searchParams, interceptor, handler, this);
		searchThread = new Thread(searchingRunnable);
        searchThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                ex.printStackTrace();
                // A crash in the worker is reported as API_EXCEPTION on the handler thread instead
                // of being lost.
                handler.post(new ErrorRunnable(ApiExceptions.API_EXCEPTION, SearchProposalsTask.this));
            }
        });
		searchThread.start();

        startProgress(searchDuration);
	}

    /**
     * Stops the runnables by flag without interrupting their threads; the search thread ends only
     * when it next checks its running flag.
     */
    public void cancelCurrentSearch() {
        if (listener != null) {
            listener.onCanceled();
            listener = null;
        }
        cancelTasks();
        // Drops what the old search posted before the cancel; an error posted to this task would
        // else stop the search started next and reach its listener.
        handler.removeCallbacksAndMessages(null);
    }

    private void startProgress(int searchDuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            animator = ValueAnimator.ofInt(0, UpdateProgressRunnable.PROGRESS_MAX_VALUE);
            // Both the animator and the thread fallback run for searchDuration seconds.
            animator.setDuration(TimeUnit.SECONDS.toMillis(searchDuration));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @SuppressLint("NewApi")
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animator reports straight to the caller's listener and bypasses this
                    // task's forwarding.
                    listener.onProgressUpdate((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        } else {
            // The fallback thread posts its progress through the same handler.
            progressRunnable = new UpdateProgressRunnable(searchDuration, listener, handler);
            progressThread = new Thread(progressRunnable);
            progressThread.start();
        }
    }

    @SuppressLint("NewApi")
    private void cancelTasks() {
        if (animator != null) {
            animator.cancel();
        }
        if (searchingRunnable != null) {
            searchingRunnable.stop();
        }
        if (progressRunnable != null) {
            progressRunnable.cancelSearch();
        }
    }
	/**
	 * The interrupt cuts the search thread's 3-second wait short, and cancelTasks then clears its
	 * running flag and listener so the loop exits at its next check.
	 */
	private void interruptThreads() {
        if (searchThread != null) {
            searchThread.interrupt();
            searchThread = null;
        }
        if (progressThread != null) {
            progressThread.interrupt();
            progressThread = null;
        }
        cancelTasks();
    }

}
