/*
 * Derives a device token as the MD5 hex of the Android ID. The host package name is appended
 * unless CoreDefined.isCyvatix is true. Further branches fall back to Build.SERIAL and then to a
 * random UUID when a hash result is null.
 */
package ru.cyvatix.core.identification;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

import ru.cyvatix.core.http.utils.MD5;
import ru.cyvatix.core.utils.CoreDefined;

public class TokenGenerator {

    public static String generateToken(Context context) {
        // Example: Android ID "abc" in host package "com.x" gives the hash of "abccom.x".
        String token = MD5.getInstance().hash(withPackageSuffix(context, getAndroidId(context)));

        if (token == null) {
            token = MD5.getInstance().hash(withPackageSuffix(context, Build.SERIAL));
            if (token == null) {
                // A random UUID differs on each call, so this token stays stable only if the
                // caller persists it, as UserIdentificationPrefs.getToken does.
                token = MD5.getInstance().hash(UUID.randomUUID().toString());
            }
        }
        return token;
    }

    private static String withPackageSuffix(Context context, String deviceId) {
        // Outside the Cyvatix app the package name is appended, so each host app gets its own
        // token for one device.
        return CoreDefined.isCyvatix(context) ? deviceId : deviceId + context.getPackageName();
    }

    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
