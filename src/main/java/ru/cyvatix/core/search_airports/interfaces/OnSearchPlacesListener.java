/*
 * Receives the outcome of a place search: a list on success, a cancel signal, and error callbacks
 * inherited from HttpErrorListener.
 */
package ru.cyvatix.core.search_airports.interfaces;

import java.util.List;

import ru.cyvatix.core.http.runnable.HttpErrorListener;
import ru.cyvatix.core.search_airports.object.PlaceData;

public interface OnSearchPlacesListener extends HttpErrorListener {

	void onCanceled();

	void onSuccess(List<PlaceData> data);
}
