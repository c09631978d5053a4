/*
 * Static helpers for the core module. They convert gate prices into the response's default
 * currency and cache the app install time in SharedPreferences. They also remember the application
 * name in a static field and query package, version and network state. The pricing methods rely on
 * gate ids in the price map matching the ids in the gate list.
 */
package ru.cyvatix.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.legacy.search.object.TicketData;
import ru.cyvatix.core.search.object.GateData;

public class CoreCyvatixUtils {

	public static final String SDK_APP_NAME = "sdk";
	/**
	 * Null until initApplicationName runs; getApplicationName simply returns whatever was stored
	 * last.
	 */
	private static String applicationName = null;

	/**
	 * Returns the lowest converted price, cut to an int by intValue. If the ticket has no native
	 * prices, the loop never runs and the result is Integer.MAX_VALUE. Example: converted prices
	 * 9050.0 and 8700.0 give 8700.
	 */
	public static int calculateMinimalPriceForTicket(TicketData ticketData, List<GateData> gatesList, Map<String, Double> originalCurrencyRatesObject) throws ApiException {
		int minPriceInDefaultCurrency = Integer.MAX_VALUE;
		Map<String, Double> gatesPricesInDefaultCurrency = getGatesPricesInDefaultCurrency(gatesList, originalCurrencyRatesObject, ticketData.getFiltredNativePrices());

		for (String gateId : gatesPricesInDefaultCurrency.keySet()) {
			minPriceInDefaultCurrency = Math.min(minPriceInDefaultCurrency,
					gatesPricesInDefaultCurrency.get(gateId).intValue());
		}
		return minPriceInDefaultCurrency;
	}

	/**
	 * For each gate id in nativePrices, scans gatesList for that gate's currency, so the cost is
	 * prices times gates. Prices already in RUB are copied unchanged. Other prices are multiplied
	 * by the rate and rounded to a whole number. Example: 100 at a rate of 90.5 becomes 9050.0.
	 * Every non-RUB currency needs an entry in the rates map, or unboxing the null rate throws
	 * NullPointerException.
	 */
	public static Map<String, Double> getGatesPricesInDefaultCurrency(List<GateData> gatesList, Map<String, Double> originalCurrencyRatesObject, Map<String, Double> nativePrices) throws ApiException {
		Map<String, Double> result = new HashMap<>();

		for (String gateId : nativePrices.keySet()) {
			String gateCurrencyCode = null;

			for (GateData gate : gatesList) {
				if (gate.getId().equals(gateId)) {
					gateCurrencyCode = gate.getCurrencyCode();
					break;
				}
			}

			// A price for a gate missing from gatesList has no known currency, so the whole
			// conversion fails with ApiException.
			if (gateCurrencyCode == null) {
				throw new ApiException();
			}

			double gatePriceInDefaultCurrency;
			if (gateCurrencyCode.equalsIgnoreCase(CoreDefined.RESPONSE_DEFAULT_CURRENCY)) {
				gatePriceInDefaultCurrency = nativePrices.get(gateId);
			} else {
				gatePriceInDefaultCurrency = Math.round(nativePrices.get(gateId) * originalCurrencyRatesObject.get(gateCurrencyCode));
			}

			result.put(gateId, gatePriceInDefaultCurrency);
		}

		return result;
	}

	/**
	 * Returns the stored install time if one exists. Otherwise it uses the APK file's
	 * last-modified time, or the current time if that lookup throws, and stores the result. A null
	 * context yields 0 and touches no preferences.
	 */
	public static Long getAppInstallDate(Context context) {
		long installationDate = 0;

		if (context == null) {
			return installationDate;
		}

		installationDate = getPreferences(context).getLong(CoreConstants.PROPERTY_INSTALLATION_DATE, 0);
		// A stored 0 counts as "not cached". If lastModified returns 0 because the file is
		// missing, the lookup repeats on the next call.
		if (installationDate == 0) {
			try {
				final String appFile = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
				installationDate = new File(appFile).lastModified();
				Log.d("as_debug", "getting install date: " + installationDate);
			} catch (Exception e) {
				Log.d("as_debug", "cannot get install date, get current: " + installationDate);
				installationDate =  System.currentTimeMillis();
			}

			// commit writes synchronously, so the value is on disk before the method returns.
			getPreferences(context).edit().putLong(CoreConstants.PROPERTY_INSTALLATION_DATE, installationDate).commit();
		} else {
			Log.d("as_debug", "get install date from prefs: " + installationDate);
		}

		return installationDate;
	}


	/**
	 * The preferences file is named after the app's package and is private to the app.
	 */
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * SDK hosts get the fixed name "sdk". Cyvatix and JetRadar apps get their label string
	 * resource. The result is also cached for getApplicationName.
	 */
	public static String initApplicationName(Context context) {
		if (CoreDefined.isSDK(context)) {
			applicationName = SDK_APP_NAME;
		} else {
			applicationName = context.getString(context.getApplicationInfo().labelRes);
		}

		return applicationName;
	}

	public static String getApplicationName() {
		return applicationName;
	}

	/**
	 * Reports installed unless the package manager throws NameNotFoundException for the name.
	 */
	public static boolean isApplicationInstalled(PackageManager packageManager, String packageName) {
		boolean isApplicationInstalled = true;

		try {
			packageManager.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			isApplicationInstalled = false;
		}

		return isApplicationInstalled;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network, or one that is neither connected nor connecting, counts as offline.
		return networkInfo != null && networkInfo.isConnectedOrConnecting();

	}

	/**
	 * Looks up its own package, so NameNotFoundException is unexpected; it is rethrown unchecked.
	 */
	public static String getAppVersionName(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public static String getAppPackageName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
