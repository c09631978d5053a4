/*
 * Shows progress over a fixed duration, independent of the real search. It posts a rising value
 * through a Handler until the steps run out or cancelSearch sets the volatile flag that the loop
 * checks on every step.
 */
package ru.cyvatix.core.legacy.search.searching;

import android.os.Handler;

@Deprecated
public class UpdateProgressRunnable implements Runnable {

    public static final int PROGRESS_MAX_VALUE = 1000;
    private int searchDuration = 0;
    private volatile boolean canceled = false;
    private OnTicketsSearchListener listener;
    private Handler updateHandler;

    public UpdateProgressRunnable(int searchDuration, OnTicketsSearchListener listener, Handler updateHandler) {
        this.searchDuration = searchDuration;
        this.listener = listener;
        this.updateHandler = updateHandler;
    }

    // Posts a progress update every 11 ms until the search duration has passed or the search is canceled
    @Override
    public void run() {
        try {
            // The loop runs searchDuration*90 steps of 11 ms each, about 0.99 s per unit, and each
            // step adds 1000/searchDuration/90. With searchDuration 2 there are 180 steps, the
            // first posting 5, and the last posts about 1000, since the cast truncates. A duration
            // of zero or less posts nothing.
            for (int i = 0; i < searchDuration * 90 && !canceled; i++) {
                Thread.sleep(11);
                int p = (int) ((PROGRESS_MAX_VALUE / (double) searchDuration) / 90d * (i + 1));
                updateHandler.post(new OnUpdateRunnable(p));
            }
        } catch (InterruptedException ignore) {
        }
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * Also clears the listener, so updates that are already posted but not yet run reach no one.
     */
    public void cancelSearch() {
        this.canceled = true;
        listener = null;
    }

    public class OnUpdateRunnable implements Runnable {

        private int progress;

        public OnUpdateRunnable(int progress) {
            super();
            this.progress = progress;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onProgressUpdate(progress);
            }
        }

    }

}
