/*
 * Gives empty bodies for every SearchListener callback, so a subclass overrides only those it
 * needs; any event it does not override, errors included, is ignored.
 */
package ru.cyvatix.core.search.searching;

import ru.cyvatix.core.search.object.SearchData;

public abstract class SimpleSearchListener implements SearchListener {

	@Override
	public void onSuccess(SearchData searchData) {
		
	}

	@Override
	public void onProgressUpdate(int progress) {
		
	}

	@Override
	public void onCanceled() {
		
	}

	@Override
	public void onError(int errorCode, int httpResponseCode, String searchId) {

	}

}
