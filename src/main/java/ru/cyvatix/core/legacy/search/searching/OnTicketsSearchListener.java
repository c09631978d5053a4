/*
 * Callbacks a ticket search reports to: its result, progress steps and cancellation, plus the
 * error callback inherited from HttpErrorListener.
 */
package ru.cyvatix.core.legacy.search.searching;

import ru.cyvatix.core.http.runnable.HttpErrorListener;
import ru.cyvatix.core.legacy.search.object.OldSearchData;

@Deprecated
public interface OnTicketsSearchListener extends HttpErrorListener {

    void onSuccess(OldSearchData searchData);

    void onProgressUpdate(int progress);

    void onCanceled();

}
