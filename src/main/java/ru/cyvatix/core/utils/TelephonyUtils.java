/*
 * Splits the network operator code into country and network parts: for "12345", getMcc gives "123"
 * and getMnc gives "45".
 */
package ru.cyvatix.core.utils;

import android.telephony.TelephonyManager;

public class TelephonyUtils {

	public static String getMcc(TelephonyManager tm) {
		String mcc;

		String networkOperator = tm.getNetworkOperator();
		if (networkOperator != null && !networkOperator.isEmpty()) {
			// Assumes at least three characters; a shorter non-empty code makes substring throw
			// StringIndexOutOfBoundsException.
			mcc = networkOperator.substring(0, 3);
		} else {
			mcc = null;
		}

		return mcc;
	}

	public static String getMnc(TelephonyManager tm) {
		String mnc;

		String networkOperator = tm.getNetworkOperator();
		if (networkOperator != null && !networkOperator.isEmpty()) {
			// Takes everything after the first three characters, so a code of exactly three
			// characters yields an empty string.
			mnc = networkOperator.substring(3);
		} else {
			mnc = null;
		}

		return mnc;
	}
}
