/*
 * Callback for a nearest-places load: the place list on success, with errors coming through the
 * inherited HttpErrorListener.
 */
package ru.cyvatix.core.places;

import java.util.List;

import ru.cyvatix.core.http.runnable.HttpErrorListener;
import ru.cyvatix.core.search_airports.object.PlaceData;

public interface OnNearestPlacesListener extends HttpErrorListener {

    void onSuccess(List<PlaceData> places);
}
