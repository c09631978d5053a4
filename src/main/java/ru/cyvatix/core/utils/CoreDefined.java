/*
 * Decides which app flavour is running from the package name and builds the matching service URLs.
 * URL templates use <ENGINE> and <SEARCH> placeholders that getUrl replaces with hosts. Other
 * placeholders, such as <SearchId> or <Marker>, are left for callers to fill in. The static
 * testingServer overrides every host, both in these templates and in Retrofit base URLs via
 * getApiBaseUrl.
 */
package ru.cyvatix.core.utils;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

import ru.cyvatix.core.locale.LocaleUtil;

public class CoreDefined {

	public static final String OS_TYPE = "android";
	public static final String JETRADAR_PACKAGE_NAME = "com.jetradar";
	public static final String CYVATIX_PACKAGE_NAME = "ru.cyvatix";
	public static final String RESPONSE_DEFAULT_CURRENCY = "RUB";
	/**
	 * Shared mutable state: once set, it replaces both the engine and search hosts everywhere.
	 */
	public static String testingServer = null;
	public static boolean isDebuggable = false;

	public static String getBuyingReferenceTemplateUrl() {
		return getUrl("<SEARCH>/searches/<SearchId>/order_urls/<OrderURL>.json?marker=<Marker>&unique=<Unique>");
	}

	public static boolean isDebuggable() {
		return isDebuggable;
	}

	public static String getSearchUrl(Context context) {

		// JetRadar packages use the JetRadar search endpoint; every other package, SDK hosts
		// included, uses the mobile endpoint.
		return isJetRadar(context) ? getUrl("<SEARCH>/searches_jetradar.json") : getUrl("<SEARCH>/searches_mobile.json");

	}

	public static String getAffiliateMarkerUrl() {
		return getUrl("<ENGINE>/mobile_app_installations.json");
	}

	public static String getUpdateMarkerUrl() {
		return getUrl("<ENGINE>/mobile_app_installations/<token>/update_from_ad_network?marker=<referrer>");
	}

	public static String getMarkerByTokenUrl() {
		return getUrl("<ENGINE>/mobile_app_installations/{token}");
	}

	protected static String getUrl(String basicUrl) {
		if (testingServer != null) {
			basicUrl = basicUrl.replace("<ENGINE>", testingServer);
			basicUrl = basicUrl.replace("<SEARCH>", testingServer);
		} else if (isDebuggable()) {
			basicUrl = basicUrl.replace("<ENGINE>", "https://engine.travel-search.example");
			basicUrl = basicUrl.replace("<SEARCH>", "https://search.travel-search.example");
		} else {
			basicUrl = basicUrl.replace("<ENGINE>", "https://engine.travel-search.example");
			basicUrl = basicUrl.replace("<SEARCH>", "https://search.travel-search.example");
		}

		return basicUrl;
	}

	/**
	 * Base URL of a Retrofit API: a non-null testingServer replaces the API's own host.
	 */
	public static String getApiBaseUrl(String baseUrl) {
		return testingServer != null ? testingServer : baseUrl;
	}

	public static boolean shouldUseBetaServer() {
		return false;
	}

	@NotNull
	public static String getHost(Context context) {
		String host;
		if (isJetRadar(context)) {
			host = LocaleUtil.getJetradarHost();
		} else if (isCyvatix(context)) {
			host = LocaleUtil.getCyvatixHost();
		} else {
			host = LocaleUtil.getSdkHost();
		}
		return host;
	}

	public static boolean isJetRadar(Context context) {
		String packageName = context.getPackageName();
		// The package must match exactly, ignoring case. A null or empty name returns false
		// instead of throwing.
		return packageName != null && !packageName.isEmpty() && packageName.equalsIgnoreCase(JETRADAR_PACKAGE_NAME);
	}

	public static boolean isCyvatix(Context context) {
		String packageName = context.getPackageName();
		return packageName != null && !packageName.isEmpty() && packageName.equalsIgnoreCase(CYVATIX_PACKAGE_NAME);
	}

	/**
	 * Any package that is neither Cyvatix nor JetRadar is treated as the SDK.
	 */
	public static boolean isSDK(Context context) {
		return !isCyvatix(context) && !isJetRadar(context);
	}

	public static boolean isJetradarHost(String host){
		// A substring match, so any host containing "jetradar" anywhere qualifies.
		return host != null && host.contains("jetradar");
	}
}
