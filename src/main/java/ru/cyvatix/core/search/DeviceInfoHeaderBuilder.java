/*
 * Builds one header value of the form "key=value; key=value" that describes the app, device, OS,
 * network and mobile carrier. Each value comes from build constants, Android system services,
 * stored user prefs or core helpers, and passes through putIfNotEmpty, so a null or empty value
 * drops its key entirely. The device id is not read from the system: it lives in a static field
 * that stays null, and is left out of the header, until setDeviceId has been called. Pairs are
 * written in HashMap iteration order, so their order in the string is not fixed.
 */
package ru.cyvatix.core.search;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import ru.cyvatix.core.identification.UserIdentificationPrefs;
import ru.cyvatix.core.utils.CoreCyvatixUtils;
import ru.cyvatix.core.utils.CoreDefined;

public class DeviceInfoHeaderBuilder {

	public static final String HEADER_DEVICE_INFO = "Client-Device-Info";

	/**
	 * Shared by every caller in the process; null until setDeviceId runs.
	 */
	private static String deviceId = null;

	/**
	 * Uses the application context for every lookup, then joins the surviving pairs with "; " and
	 * no escaping of keys or values.
	 */
	public static String getDeviceInfo(final Context context, final String source) {
		Context applicationContext = context.getApplicationContext();
		Map<String, String> map = new HashMap<>();

		putIfNotEmpty(map, "type", TYPE.MOBILE);
		putIfNotEmpty(map, "source", source);
		putIfNotEmpty(map, "application", getApplicationName());
		putIfNotEmpty(map, "application_id", getApplicationId(applicationContext));
		putIfNotEmpty(map, "host", CoreDefined.getHost(applicationContext));
		putIfNotEmpty(map, "token", new UserIdentificationPrefs(applicationContext).getToken());
		putIfNotEmpty(map, "device_id", getDeviceId());
		putIfNotEmpty(map, "os", OS.CYVATIX);
		putIfNotEmpty(map, "os_version", Build.VERSION.RELEASE);
		putIfNotEmpty(map, "os_api_level", String.valueOf(Build.VERSION.SDK_INT));
		putIfNotEmpty(map, "version", getAppVersion(applicationContext));
		putIfNotEmpty(map, "device_model", getDeviceModel());
		putIfNotEmpty(map, "network", getNetworkType(applicationContext));
		putIfNotEmpty(map, "mobile_country_code", getMobileCountryCode(applicationContext));
		putIfNotEmpty(map, "mobile_network_code", getMobileNetworkCode(applicationContext));

		StringBuilder stringBuilder = new StringBuilder();
		// Order follows the HashMap, not the put calls above, so "type" need not come first.
		for (String key : map.keySet()) {
			if (stringBuilder.length() > 0) {
				stringBuilder.append("; ");
			}
			stringBuilder.append(key + "=" + map.get(key));
		}

		return stringBuilder.toString();
	}

	private static String getApplicationId(Context context) {
		// The package name is reported only in SDK mode; otherwise null keeps "application_id" out
		// of the header.
		return CoreDefined.isSDK(context) ? context.getPackageName() : null;
	}

	private static String getMobileCountryCode(Context context) {
		String carrierMcc = null;

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			String networkOperator = telephonyManager.getNetworkOperator();
			// The operator string is the MCC (3 digits) followed by the MNC, so for "12345" this
			// yields "123". Shorter strings, such as an empty one when no network is registered,
			// give null.
			if (networkOperator != null && networkOperator.length() >= 5) {
				carrierMcc = networkOperator.substring(0, 3);
			}
		}

		return carrierMcc;
	}

	private static String getMobileNetworkCode(Context context) {
		String carrierMnc = null;

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			String networkOperator = telephonyManager.getNetworkOperator();
			if (networkOperator != null && networkOperator.length() >= 5) {
				// substring(3) takes everything after the MCC, so a 2- or 3-digit MNC both come
				// through: "12345" gives "45", "123456" gives "456".
				carrierMnc = networkOperator.substring(3);
			}
		}

		return carrierMnc;
	}

	private static String getApplicationName() {
		return CoreCyvatixUtils.getApplicationName();
	}

	private static String getAppVersion(final Context context) {
		String version = null;
		try {
			// SDK mode always reports a fixed version string instead of the host app's
			// versionName. If the package lookup throws NameNotFoundException, null drops the
			// "version" key.
			version = CoreDefined.isSDK(context) ? "2.1.7-sdk" : context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ignore) {
		}
		return version;
	}

	private static String getDeviceModel() {
		String deviceModel = null;
		try {
			// URL encoding turns spaces into "+" and escapes other unsafe characters; for example,
			// manufacturer "Acme" and model "X 1" become "Acme_X+1".
			deviceModel = URLEncoder.encode(Build.MANUFACTURER + "_" + Build.MODEL, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return deviceModel;
	}

	private static void putIfNotEmpty(final Map<String, String> map, final String key, final String value) {
		// Both null and "" are skipped, so a missing value is never sent as "key=".
		if (value != null && value.length() > 0) {
			map.put(key, value);
		}
	}

	private static String getNetworkType(final Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Both states default to DISCONNECTED when the manager or that network's info is missing.
		NetworkInfo.State mobileState = NetworkInfo.State.DISCONNECTED;
		if (connectivityManager != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			mobileState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		}

		NetworkInfo.State wifiState = NetworkInfo.State.DISCONNECTED;
		if (connectivityManager != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
			wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		}

		String networkType = null;
		// Mobile is checked first, so when both are up the result is "3g". CONNECTING counts as
		// up, and with neither up the result is null and "network" is omitted.
		if (mobileState != null &&
				(mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING)) {
			networkType = NETWORK.MOBILE;
		} else if (wifiState != null &&
				(wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING)) {
			networkType = NETWORK.WIFI;
		}

		return networkType;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static void setDeviceId(String deviceId) {
		DeviceInfoHeaderBuilder.deviceId = deviceId;
	}

	/**
	 * Values passed as the source argument of getDeviceInfo.
	 */
	public static class SOURCE {
		public static final String SEARCH = "search";
		public static final String CLICK = "click";
	}

	public static class OS {
		public static final String CYVATIX = "android";
	}

	public static class TYPE {
		public static final String MOBILE = "mobile";
	}

	public static class NETWORK {
		public static final String MOBILE = "3g";
		public static final String WIFI = "wifi";
	}

}
