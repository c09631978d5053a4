/*
 * Declares the calls of the SDK: a one-time init, then ticket search, place search by name and buy
 * redirect, each with a start, a cancel and a listener setter, plus getters for status and for the
 * last search's data and params. CyvatixSDK implements it and cancels the previous job of a flow
 * whenever that flow is started again.
 */
package ru.cyvatix.core;

import android.content.Context;

import okhttp3.Interceptor;

import ru.cyvatix.core.app_registration.params.AppRegistrationParams;
import ru.cyvatix.core.buy.params.BuyParams;
import ru.cyvatix.core.buy.query.BuyProcessListener;
import ru.cyvatix.core.identification.IdentificationData;
import ru.cyvatix.core.search.CyvatixSearchStatus;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.core.search.searching.SearchListener;
import ru.cyvatix.core.search_airports.interfaces.OnSearchPlacesListener;
import ru.cyvatix.core.search_airports.params.SearchByNameParams;

public interface CyvatixSDKInterface {
    void cancelBuyProcess();

    void cancelPlacesSearch();

    void cancelTicketsSearch();

    CyvatixSearchStatus getBuyProcessStatus();

    SearchData getSearchData();

    SearchParams getSearchParamsOfLastSearch();

    CyvatixSearchStatus getSearchingTicketsStatus();

    Integer getTicketsSearchDurationSec();

    SearchListener getTicketsSearchListener();

    /**
     * In CyvatixSDK this builds default AppRegistrationParams from the context and delegates; only
     * the first init validates, stores and registers, later calls just replace the stored context.
     */
    void init(Context appContext, IdentificationData identificationData);

    void init(Context appContext, IdentificationData identificationData, AppRegistrationParams affilateParams);

    void setOnBuyProcessListener(BuyProcessListener buyListener);

    /**
     * When reproduceIfPossible is true and the last buy has finished, CyvatixSDK asks its loader
     * to resend the result to the new listener.
     */
    void setOnBuyProcessListener(BuyProcessListener buyListener, boolean reproduceIfPossible);

    void setOnSearchPlacesListener(OnSearchPlacesListener searchPlacesListener);

    void setOnTicketsSearchListener(SearchListener searchListener);

    void startBuyProcess(BuyParams buyParams, SearchParams searchParams, String gateKey, BuyProcessListener buyListener);

    /**
     * Takes the order url from the proposal's terms under gateKey and the search id from
     * getSearchData(), so a ticket search must have succeeded first.
     */
    void startBuyProcess(Proposal proposal, String gateKey, BuyProcessListener buyListener);

    void startPlacesSearch(SearchByNameParams searchByNameParams, OnSearchPlacesListener searchPlacesListener);

    void startTicketsSearch(SearchParams searchParams, Interceptor interceptor, int searchDuration, SearchListener searchListener);

    /**
     * The shorter overloads search for SearchApi.DEFAULT_SEARCH_DURATION_SEC; the one without an
     * interceptor passes null.
     */
    void startTicketsSearch(SearchParams searchParams, Interceptor interceptor, SearchListener searchListener);

    void startTicketsSearch(SearchParams searchParams, SearchListener searchListener);
}
