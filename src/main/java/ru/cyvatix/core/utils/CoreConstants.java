/*
 * String constants: the preference key under which the install date is cached, and tag names for
 * logging.
 */
package ru.cyvatix.core.utils;

public class CoreConstants {

	public static final String PROPERTY_INSTALLATION_DATE = "INSTALLATION_DATE";

	public static final String LOG_TAG_CYVATIX_CORE = "cyvatix_core";
	public static final String LOG_TAG_API_DEBUG = "apiDebug";
	public static final String LOG_TAG_CACHE = "cache";
	public static final String LOG_TAG_REFERRER = "referrer";
	public static final String LOG_TAG_MARKER = "marker";

}
