/*
 * Static helpers for HTTP requests. They cover URL safe Base64, building a query string from a
 * map, filling the Accept header template with app and device details, and finding a non-loopback
 * IP address of this device.
 */
package ru.cyvatix.core.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.cyvatix.core.utils.CoreCyvatixUtils;

public class HttpUtils {

    public static final String INFO_HEADER_KEY = "Accept";
    public static final String INFO_HEADER_VALUE = "application/vnd.flights.example.mobile;v={VERSION};os=android;d={DEVICE};app={APP};os-api-level={API};";

    /**
     * Uses the URL safe Base64 alphabet without padding or line breaks, so 'a' becomes YQ; the
     * bytes come from the platform default charset.
     */
    public static String getUrlSafe(String value) {
        return Base64.encodeToString(value.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * A null or empty map gives an empty string. Otherwise values are UTF-8 URL encoded in map
     * iteration order, so a map of a to 'x y' gives ?a=x+y.
     */
    public static String convertParamsToUrl(Map<String, String> params) {
        String paramsString = "";
        if (params != null && params.size() != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("?");
            int index = 0;
            for (String key : params.keySet()) {
                String param = params.get(key);
                if (param != null) {
                    try {
                        sb.append(key).append("=").append(URLEncoder.encode(param, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        sb.append(key).append("=");
                    }
                }
                // Separators are counted by position in the key set, so '&' goes after each entry
                // except the last.
                if (index != params.size() - 1) {
                    sb.append("&");
                }
                index++;
            }
            paramsString = sb.toString();
        }
        return paramsString;
    }


    /**
     * Fills the template with the app's versionName, the SDK level, the app name and the device
     * name; the version stays empty if the package is not found.
     */
    public static String getInfoHeaderValue(Context context) {
        String applicationVersion = "";
        try {
            PackageManager manager = context.getPackageManager();
            if (manager != null) {
                PackageInfo info;
                if (manager.getPackageInfo(context.getPackageName(), 0) != null) {
                    info = manager.getPackageInfo(context.getPackageName(), 0);
                    applicationVersion = info.versionName;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String applicationName = CoreCyvatixUtils.getApplicationName();
        String deviceName = Build.BRAND + " " + Build.MODEL;
        // A ';' would start a new parameter and a ',' a new media type in the Accept value, so
        // both become spaces, and the name is cut to 128 characters. Brand acme with model X1;Pro
        // gives acme X1 Pro.
        deviceName = deviceName.replace(",", " ").replace(";", " ");
        if (deviceName.length() > 128) {
            deviceName = deviceName.substring(0, 128);
        }

        return INFO_HEADER_VALUE.replace("{VERSION}", applicationVersion)
                .replace("{API}", String.valueOf(Build.VERSION.SDK_INT))
                .replace("{APP}", applicationName)
                .replace("{DEVICE}", deviceName);
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * address of the requested family. An address counts as IPv4 when its text has no ':'. If none
     * is found, or any exception occurs, it returns an empty string.
     */
    public static String getIPAddress(boolean useIPv4) {
        String result = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                // An IPv6 zone suffix after '%' is cut and the rest is
                                // upper-cased, so fe80::1%wlan0 becomes FE80::1.
                                int delim = sAddr.indexOf('%');
                                if (delim < 0) {
                                    return sAddr.toUpperCase();
                                } else {
                                    return sAddr.substring(0, delim).toUpperCase();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // NOP
        }
        return result;
    }
}
