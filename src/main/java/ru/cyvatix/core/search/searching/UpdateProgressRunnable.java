/*
 * Fallback progress source: a thread steps progress from 0 toward PROGRESS_MAX_VALUE over about
 * the search duration and posts each step to the handler. There OnUpdateRunnable forwards the step
 * unless cancelSearch has cleared the listener.
 */
package ru.cyvatix.core.search.searching;

import android.os.Handler;

public class UpdateProgressRunnable implements Runnable {

	public static final int PROGRESS_MAX_VALUE = 1000;
	private CyvatixInnerSearchListener listener;
	private Handler handler;
	private int searchDuration = 0;
	private volatile boolean canceled = false;

	public UpdateProgressRunnable(int searchDuration, CyvatixInnerSearchListener listener, Handler updateHandler) {
		this.searchDuration = searchDuration;
		this.listener = listener;
		this.handler = updateHandler;
	}

	@Override
	public void run() {
		try {
			// Runs 90 steps of 11 ms per second of duration, about 990 ms. With a duration of 10,
			// that is 900 steps of about 1.11 each, the last reaching about 1000. A duration of 0
			// runs no steps, and an interrupt ends the loop silently.
			for (int i = 0; i < searchDuration * 90 && !canceled; i++) {
				Thread.sleep(11);
				int progress = (int) ((double) PROGRESS_MAX_VALUE / searchDuration / 90 * (i + 1));
				handler.post(new OnUpdateRunnable(progress));
			}
		} catch (InterruptedException e) {
		}
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

    public void cancelSearch() {
        canceled = true;
        listener = null;
    }

	public class OnUpdateRunnable implements Runnable {

		private int progress;

		public OnUpdateRunnable(int value) {
			progress = value;
		}

		@Override
		public void run() {
			if (listener != null) {
				listener.onProgressUpdate(progress);
			}
		}

	}

}
