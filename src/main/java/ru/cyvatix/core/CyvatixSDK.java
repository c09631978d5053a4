package ru.cyvatix.core;

import android.content.Context;

import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

import ru.cyvatix.core.app_registration.params.AppRegistrationParams;
import ru.cyvatix.core.buy.BuyDataLoader;
import ru.cyvatix.core.buy.object.BuyData;
import ru.cyvatix.core.buy.params.BuyParams;
import ru.cyvatix.core.buy.query.BuyProcessListener;
import ru.cyvatix.core.identification.AppRegistrator;
import ru.cyvatix.core.identification.IdentificationData;
import ru.cyvatix.core.identification.IdentificationDataValidator;
import ru.cyvatix.core.identification.UserIdentificationPrefs;
import ru.cyvatix.core.locale.LocaleUtil;
import ru.cyvatix.core.places.NearestPlacesDataLoader;
import ru.cyvatix.core.places.OnNearestPlacesListener;
import ru.cyvatix.core.search.CyvatixSearchStatus;
import ru.cyvatix.core.search.SearchApi;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.core.search.searching.CyvatixInnerSearchListener;
import ru.cyvatix.core.search.searching.SearchListener;
import ru.cyvatix.core.search.searching.SearchProposalsTask;
import ru.cyvatix.core.search.searching.utils.SearchCallbackUtils;
import ru.cyvatix.core.search_airports.AirportsDataLoader;
import ru.cyvatix.core.search_airports.interfaces.OnSearchPlacesListener;
import ru.cyvatix.core.search_airports.object.PlaceData;
import ru.cyvatix.core.search_airports.params.SearchByNameParams;
import ru.cyvatix.core.utils.CoreCyvatixUtils;
import ru.cyvatix.core.utils.DeviceInfoUtils;

/**
 * Process-wide facade over search, places lookup and buy flows. It keeps one tracked run of each
 * kind and forwards each run's callbacks to whichever listener is current when the callback
 * arrives.
 */
public class CyvatixSDK implements CyvatixSDKInterface {



	//instance
	private static CyvatixSDK instance;
	private Context context;

	/**
	 * Not read by any code in this class.
	 */
	private String defaultString = "";
	private boolean initialized = false;

	//searching
	private CyvatixSearchStatus ticketsSearchStatus = CyvatixSearchStatus.FINISHED;
	private SearchParams searchParams;
	private SearchData searchData;

	/**
	 * Holds the duration requested for the last search, not the measured time it took.
	 */
	private int searchDuration;

	//buy
	private CyvatixSearchStatus buyProcessStatus = CyvatixSearchStatus.FINISHED;
	/**
	 * Counts the buys started, so the callbacks of a buy that a newer one replaced are dropped.
	 */
	private int buyProcessNumber;

	//listeners
	private OnSearchPlacesListener searchPlacesListener;
	/**
	 * Callbacks read this field at delivery time, not at start. Replacing it through
	 * setOnTicketsSearchListener reroutes results of a search that is already running. No null
	 * check is done, so it must be set before any callback fires.
	 */
	private SearchListener searchListener;
	private BuyProcessListener buyProcessListener;

	//tasks
	private SearchProposalsTask searchProposalsTask;
	private BuyDataLoader buyDataLoader;
	private AirportsDataLoader airportsDataLoader;


	private CyvatixSDK() {
	}

	/**
	 * Double-checked creation. Because the field is not volatile, only the synchronized block
	 * guarantees a single instance.
	 */
	public static CyvatixSDK getInstance() {
		if (instance == null) {
			synchronized (CyvatixSDK.class) {
				if (instance == null) {
					instance = new CyvatixSDK();
				}
			}
		}
		return instance;
	}

	/**
	 * Method init SDK (register app in API server, check params).
	 * Need call once on app open.
	 *
	 * @param appContext          instance of Aplication object for app.
	 * @param identificationData  object @{@link IdentificationData} for identification user.
	 */
	@Override
	public void init(Context appContext, IdentificationData identificationData) {
		// Stored before delegating so getContext works even though the overload stores it again.
		context = appContext;
		init(context, identificationData, new AppRegistrationParams(appContext));
	}

	/**
	 * Method init SDK (register app in API server, check params).
	 * Need call once on app open.
	 *
	 * @param appContext          instance of Aplication object for app.
	 * @param identificationData  object @{@link IdentificationData} for identification user.
	 * @param affilateParams      object @{@link AppRegistrationParams} for affilate parameters.
	 */
	@Override
	public void init(Context appContext, IdentificationData identificationData, AppRegistrationParams affilateParams) {
		// The context is replaced on every call, but setup runs only on the first one. Later calls
		// with different identification data are ignored.
		context = appContext;
		if (!initialized) {
			CoreCyvatixUtils.initApplicationName(appContext);
			DeviceInfoUtils.initDeviceType(appContext);
            // Validation runs before anything is saved. If it throws, initialized stays false and
            // a later init retries the whole setup.
            new IdentificationDataValidator().validate(identificationData);
			new UserIdentificationPrefs(appContext).saveIdentificationData(identificationData);
			new AppRegistrator(appContext, affilateParams).registerAppIfNeeded();
			// Set only after registration returns, so a throw from any step above leaves the SDK
			// uninitialized.
			initialized = true;
		}
	}

	/**
	 * Method start search tickets by SearchParams object.
	 * Search duration is 30 sec.
	 * If previous search not canceled - it will be canceled.
	 *
	 * @param searchParams		object @{@link SearchParams} with params for request.
	 * @param customInterceptor object for modify okhttp request.
	 * @param searchListener	callback for results of search.
	 */
	@Override
	public void startTicketsSearch(SearchParams searchParams, final Interceptor customInterceptor, final SearchListener searchListener) {
		// Defaults to a 30-second search.
		startTicketsSearch(searchParams, customInterceptor, SearchApi.DEFAULT_SEARCH_DURATION_SEC, searchListener);
	}

	/**
	 * Method start search tickets by SearchParams object.
	 * Search duration is 30 sec.
	 * If previous search not canceled - it will be canceled.
	 *
	 * @param searchParams    object @{@link SearchParams} with params for request.
	 * @param searchListener callback for results of search.
	 */
	@Override
	public void startTicketsSearch(SearchParams searchParams, final SearchListener searchListener) {
		startTicketsSearch(searchParams, null, SearchApi.DEFAULT_SEARCH_DURATION_SEC, searchListener);
	}

	/**
	 * Method start search tickets by SearchParams object.
	 * Search duration is searchDuration sec.
	 * If previous search not canceled - it will be canceled.
	 *
	 * @param searchParams    object @{@link SearchParams} with params for request.
	 * @param customInterceptor object for modify okhttp request.
	 * @param searchDuration search duration in seconds.
	 * @param searchListener callback for results of search.
	 */
	@Override
	public void startTicketsSearch(SearchParams searchParams, Interceptor customInterceptor, int searchDuration, final SearchListener searchListener) {

		// Duration, data and params are reset before cancelling. A cancel callback from the old
		// search therefore sees cleared data.
		this.searchDuration = searchDuration;
		this.searchData = null;
		this.searchParams = searchParams;
		// The old listener is replaced after the cancel, so any synchronous onCanceled from the
		// old search reaches the old caller, not the new one.
		cancelTicketsSearch();
		this.searchListener = searchListener;
		// The task object is reused across searches; only the first call creates it.
		if (searchProposalsTask == null) {
			searchProposalsTask = new SearchProposalsTask();
		}
		ticketsSearchStatus = CyvatixSearchStatus.SEARCHING;
		searchProposalsTask.startTicketsSearch(searchParams, customInterceptor, searchDuration, new CyvatixInnerSearchListener() {
			@Override
			public void onSuccess(SearchData searchData) {
				CyvatixSDK.this.searchData = searchData;
				// READY_TO_DISPLAY is the only state in which getSearchData is documented to hold
				// results.
				ticketsSearchStatus = CyvatixSearchStatus.READY_TO_DISPLAY;
				CyvatixSDK.this.searchListener.onSuccess(searchData);
			}

			@Override
			public void onProgressUpdate(int progress) {
				CyvatixSDK.this.searchListener.onProgressUpdate(progress);
			}

			@Override
			public void onCanceled() {
				ticketsSearchStatus = CyvatixSearchStatus.CANCELED;
				CyvatixSDK.this.searchListener.onCanceled();
			}

			@Override
			public void onMagicFareLoaded(SearchData searchData, boolean success) {

				// A failed magic-fare load keeps the earlier onSuccess data, but the search is
				// still marked FINISHED.
				if (success) {
					CyvatixSDK.this.searchData = searchData;
				}

				SearchCallbackUtils.onMagicFareLoaded(CyvatixSDK.this.searchListener, searchData, success);
				ticketsSearchStatus = CyvatixSearchStatus.FINISHED;
			}

			@Override
			public void onTicketCountChanged(int newProposalsCount, int newTicketCount, Map<String, Double> currencyRates, boolean isFinalData) {
				SearchCallbackUtils.onTicketCountChanged(CyvatixSDK.this.searchListener, newProposalsCount, newTicketCount, currencyRates, isFinalData);
			}

			@Override
			public void onError(int errorType, int statusCode, String errorMessage) {
				ticketsSearchStatus = CyvatixSearchStatus.ERROR;
				CyvatixSDK.this.searchListener.onError(errorType, statusCode, errorMessage);
			}
		});
	}

	/**
	 * Method stop current search process.
	 */
	@Override
	public void cancelTicketsSearch() {
		if (searchProposalsTask != null) {
			searchProposalsTask.cancelCurrentSearch();
		}
	}

	/**
	 * Method return status for current search @{@link CyvatixSearchStatus}
	 */
	@Override
	public CyvatixSearchStatus getSearchingTicketsStatus() {
		return ticketsSearchStatus;
	}

	/**
	 * Method return search duration (sec) of last search.
	 */
	@Override
	public Integer getTicketsSearchDurationSec() {
		return searchDuration;
	}

	/**
	 * Method return result for request.
	 * Data in object @{@link SearchData} available only if search Status @{@link CyvatixSearchStatus} == @{@link CyvatixSearchStatus#READY_TO_DISPLAY}
	 *
	 * @return object @{@link SearchData} with result.
	 */
	@Override
	public SearchData getSearchData() {
		return searchData;
	}

	/**
	 * Method return params of last search request.
	 */
	@Override
	public SearchParams getSearchParamsOfLastSearch() {
		return searchParams;
	}

	/**
	 * Method start process loading list of airports @{@link ru.cyvatix.core.search_airports.object.PlaceData} by name
	 * If previous request not canceled - it will be canceled
	 *
	 * @param searchByNameParams object @{@link SearchByNameParams} with params for request.
	 * @param searchPlacesListener  object @{@link OnSearchPlacesListener} for listen result of loading airports.
	 */
	@Override
	public void startPlacesSearch(SearchByNameParams searchByNameParams, OnSearchPlacesListener searchPlacesListener) {
		// This fires onCanceled on the previous listener and clears it before the new listener is
		// installed, so the old caller always hears about the cancel.
		cancelPlacesSearch();
		this.searchPlacesListener = searchPlacesListener;
		// A new loader is made on every call. The wrapper drops results when no listener is set,
		// which happens after cancelPlacesSearch nulls it.
		airportsDataLoader = new AirportsDataLoader(searchByNameParams, new OnSearchPlacesListener() {
			@Override
			public void onSuccess(List<PlaceData> airports) {
				if (CyvatixSDK.this.searchPlacesListener != null) {
					CyvatixSDK.this.searchPlacesListener.onSuccess(airports);
				}
			}

			@Override
			public void onCanceled() {
				if (CyvatixSDK.this.searchPlacesListener != null) {
					CyvatixSDK.this.searchPlacesListener.onCanceled();
				}
			}

			@Override
			public void onError(int errorType, int statusCode, String errorMessage) {
				if (CyvatixSDK.this.searchPlacesListener != null) {
					CyvatixSDK.this.searchPlacesListener.onError(errorType, statusCode, errorMessage);
				}
			}
		});
		airportsDataLoader.load();
	}

	/**
	 * Method stop process of loading airports.
	 */
	@Override
	public void cancelPlacesSearch() {
		// Nulling the listener makes any late callback from the cancelled loader a no-op.
		if (searchPlacesListener != null) {
			this.searchPlacesListener.onCanceled();
			this.searchPlacesListener = null;
		}
		cancelAirportsSearch();
	}

	private void cancelAirportsSearch() {
		if (airportsDataLoader != null) {
			airportsDataLoader.cancel();
		}
	}

	/**
	 * Method start process redirect user by offer from search result.
	 *
	 * @param proposal     object @{@link Proposal} from search result. Method takes terms from this object,
	 *                     use terms for create api request and return redirect url for offer.
	 * @param gateKey      key of Terms for use in proposal.
	 * @param buyListener  callback for result of process.
	 */
	@Override
	public void startBuyProcess(Proposal proposal, String gateKey, BuyProcessListener buyListener) {
		// Requires a prior successful search. createBuyParams dereferences searchData and the
		// terms entry for gateKey without null checks.
		BuyParams buyParams = createBuyParams(proposal, gateKey);
		// Passes the params of the last search, which may differ from the search that produced
		// this proposal.
		startBuyProcess(buyParams, searchParams, gateKey, buyListener);
	}

	/**
	 * Method start process redirect user by offer from search result.
	 *
	 * @param buyParams                object @{@link BuyParams} with parameters for request.
	 * @param searchParams             object @{@link SearchParams} passed to the buy data loader.
	 * @param gateKey                  key of Terms for use in proposal.
	 * @param buyListener  callback for result of process.
	 */
	@Override
	public void startBuyProcess(BuyParams buyParams, SearchParams searchParams, String gateKey, BuyProcessListener buyListener) {
		// A running buy is cancelled, and its late answer, numbered before this one, is dropped.
		final int buyNumber = ++buyProcessNumber;
		cancelBuyProcess();
		// As with searches, callbacks read this field at delivery time, so setOnBuyProcessListener
		// can redirect an in-flight result.
		buyProcessListener = buyListener;
		buyDataLoader = new BuyDataLoader(buyParams, searchParams, new BuyProcessListener() {
			@Override
			public void onSuccess(BuyData buyData, String redirectUrl) {
				if (buyNumber != buyProcessNumber) return;
				buyProcessStatus = CyvatixSearchStatus.FINISHED;
				buyProcessListener.onSuccess(buyData, redirectUrl);
			}

			@Override
			public void onError(int errorType) {
				if (buyNumber != buyProcessNumber) return;
				buyProcessStatus = CyvatixSearchStatus.ERROR;
				buyProcessListener.onError(errorType);
			}

			@Override
			public void onCanceled() {
				if (buyNumber != buyProcessNumber) return;
				buyProcessStatus = CyvatixSearchStatus.CANCELED;
				buyProcessListener.onCanceled();
			}
		}, gateKey);
		// Status is set after the loader is built but before load(). A synchronous callback from
		// load() can still overwrite it.
		buyProcessStatus = CyvatixSearchStatus.SEARCHING;
		buyDataLoader.load();
	}


	//utils
	private BuyParams createBuyParams(Proposal proposal, String buyKey) {
		BuyParams buyParams = new BuyParams();
		buyParams.setContext(context);
		// Assumes the terms map holds a Terms for buyKey; a missing key gives a
		// NullPointerException.
		buyParams.setOrderUrl(proposal.getTerms().get(buyKey).getUrl().toString());
		buyParams.setSearchId(searchData.getSearchId());
		return buyParams;
	}

	/**
	 * Method cancel buy process.
	 */
	@Override
	public void cancelBuyProcess() {
		if (buyDataLoader != null) {
			buyDataLoader.cancel();
		}
	}

	/**
	 * Method return status @{@link CyvatixSearchStatus} of buy process.
	 */
	@Override
	public CyvatixSearchStatus getBuyProcessStatus() {
		return buyProcessStatus;
	}


	/**
	 * Set listener for callbacks from startBuyProcess method.
	 */
	@Override
	public void setOnBuyProcessListener(BuyProcessListener buyListener) {
		buyProcessListener = buyListener;
	}


	/**
	 * Set listener for callbacks from  startBuyProcess method.
	 *
	 *
	 * @param buyListener callback for result of buy process.
	 * @param reproduceIfPossible if set to true we will reproduce last callback with a result of buy process if it's finished
	 */
	@Override
	public void setOnBuyProcessListener(BuyProcessListener buyListener, boolean reproduceIfPossible) {
		buyProcessListener = buyListener;
		// Replays only when the last buy ended in success (FINISHED). Errors and cancels are not
		// replayed. FINISHED is also the initial status, but buyDataLoader is null until a buy
		// starts, so nothing is replayed before then.
		if (reproduceIfPossible && buyDataLoader != null && buyProcessStatus.equals(CyvatixSearchStatus.FINISHED)) {
			buyDataLoader.resendBuyUrl();
		}
	}

	/**
	 * Set listener for callbacks from  startTicketsSearch method.
	 */
	@Override
	public void setOnTicketsSearchListener(SearchListener searchListener) {
		this.searchListener = searchListener;
	}

	/**
	 * Method return current listener for callbacks from startTicketsSearch method.
	 */
	@Override
	public SearchListener getTicketsSearchListener() {
		return searchListener;
	}

	/**
	 * Set listener for callbacks from startPlacesSearch method.
	 */
	@Override
	public void setOnSearchPlacesListener(OnSearchPlacesListener searchAirportsByNameListener) {
		this.searchPlacesListener = searchAirportsByNameListener;
	}

	/**
	 * Method load nearest airports using OS Locale
	 */
	public void getNearestPlaces(OnNearestPlacesListener nearestPlacesListener) {
		// Uses the locale as reported by LocaleUtil at call time.
		getNearestPlaces(LocaleUtil.getLocale(), nearestPlacesListener);
	}

	/**
	 * Method load nearest airports
	 *
	 * @param locale                locale for request
	 * @param nearestPlacesListener Callback for result of request
	 */

	public void getNearestPlaces(String locale, OnNearestPlacesListener nearestPlacesListener) {
		// Loaders made here are untracked, so there is no way to cancel them from this class.
		new NearestPlacesDataLoader(locale, nearestPlacesListener).load();
	}

	public Context getContext() {
		return context;
	}

}
