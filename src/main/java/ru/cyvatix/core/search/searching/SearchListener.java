/*
 * Public search callbacks for the final result, progress and cancellation, with errors inherited
 * from HttpErrorListener.
 */
package ru.cyvatix.core.search.searching;

import ru.cyvatix.core.http.runnable.HttpErrorListener;
import ru.cyvatix.core.search.object.SearchData;

public interface SearchListener extends HttpErrorListener {
	
	public void onSuccess(SearchData searchData);
	
	public void onProgressUpdate(int progress);
	
	public void onCanceled();

}
