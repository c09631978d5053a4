/*
 * Reports the screen resolution and sorts the device into phone or tablet from the configuration's
 * screen-size bits. Both the size class and the tablet flag are cached in static fields on first
 * use. After that, later calls ignore the context they are given.
 */
package ru.cyvatix.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import ru.cyvatix.core.ads.ads.params.Resolution;

public class DeviceInfoUtils {

	public static final int PHONE = 42;
	public static final int TABLET_LARGE = 34;
	public static final int TABLET_XLARGE = 35;
	/**
	 * Null until getDeviceType first runs; after that it keeps the first result for the life of
	 * the process.
	 */
	public static Integer deviceType = null;
	private static Boolean tablet = null;

	public static Resolution getResolution(Context context) {
		// Reads the default display's pixel size into a new Resolution on every call; nothing is
		// cached.
		Resolution resolution = new Resolution();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

		resolution.setWidth(displayMetrics.widthPixels);
		resolution.setHeight(displayMetrics.heightPixels);

		return resolution;
	}

	/**
	 * Check is it's phone or tablet
	 * @param context context to use for conversions and getting configurations
	 * @return <code>true</code> if device is tablet
	 */
	public static boolean isTablet(Context context) {
		if (tablet == null) {
			initDeviceType(context);
		}

		return tablet;
	}

	/**
	 * Unboxes the cached flag, so calling it before isTablet(Context) or initDeviceType throws
	 * NullPointerException.
	 */
	public static boolean isTablet() {
		return tablet;
	}

	public static boolean isPhone(Context context) {
		return !isTablet(context);
	}

	public static void initDeviceType(Context context) {
		// Large and xlarge screens count as tablets. The second getDeviceType call returns the
		// cached value instead of reading the configuration again.
		tablet = getDeviceType(context) == DeviceInfoUtils.TABLET_LARGE || getDeviceType(context) == DeviceInfoUtils.TABLET_XLARGE;
	}

	public static int getDeviceType(Context context) {
		if (deviceType == null) {
			// Masks screenLayout down to its size bits. Xlarge is checked before large, and
			// everything else, including small, normal and undefined, becomes PHONE.
			if ((context.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
				deviceType = DeviceInfoUtils.TABLET_XLARGE;
			else if ((context.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
				deviceType = DeviceInfoUtils.TABLET_LARGE;
			else
				deviceType = DeviceInfoUtils.PHONE;
		}
		return deviceType;

	}

}
