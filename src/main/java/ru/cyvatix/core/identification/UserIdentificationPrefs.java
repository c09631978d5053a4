/*
 * Stores identification values in a private preferences file named after the app package, and
 * builds the marker string from them. The token is resolved lazily: a stored value wins, else it
 * is parsed from a saved TAG_MARKER entry, else TokenGenerator creates it. The result is saved so
 * later calls return it. getMarker joins the referrer, sub-referrer and token in one of two
 * formats, depending on whether a referrer is stored.
 */
package ru.cyvatix.core.identification;

import android.content.Context;
import android.content.SharedPreferences;

public class UserIdentificationPrefs {

    private static final String TAG_MARKER = "TAG_MARKER";

    /**
     * Holds the device token, which is separate from the auth token under PREF_AUTH_TOKEN.
     */
    private static final String TOKEN = "token";
    private static final String REFERRER = "referrer";
    private static final String PREF_SUB_REFERRER = "PREF_SUB_REFERRER";
    private static final String PREF_AUTH_TOKEN = "PREF_AUTH_TOKEN";

    private SharedPreferences preferences;
    private Context context;

    public UserIdentificationPrefs(Context context) {
        this.context = context;
        // This file is separate from the default preferences where AppRegistrator keeps its flag.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public String getMarker() {
        // This can trigger token generation and a preference write on first use.
        return buildMarker(getReferrer(), getSubReferrer(), getToken());
    }

    private String getSubReferrer() {
        return preferences.getString(PREF_SUB_REFERRER, "");
    }

    public String getReferrer() {
        return preferences.getString(REFERRER, "");
    }

    public String getToken() {
        // An empty stored string counts as missing.
        String token = preferences.getString(TOKEN, "");
        if (token.isEmpty()) {
            if (preferences.contains(TAG_MARKER)) {
                // If the saved marker contains neither separator, parseToken yields null, and null
                // is returned.
                token = parseToken(preferences.getString(TAG_MARKER, ""));
            } else {
                token = TokenGenerator.generateToken(context);
            }

            preferences.edit().putString(TOKEN, token).apply();
        }
        return token;
    }

    public String getAuthToken() {
        return preferences.getString(PREF_AUTH_TOKEN, "");
    }

    public void setSubReferrer(String subReferrer) {
        preferences.edit().putString(PREF_SUB_REFERRER, subReferrer).apply();
    }

    public void setReferrer(String referrer) {
        preferences.edit().putString(REFERRER, referrer).apply();
    }

    public void setAuthToken(String authToken) {
        preferences.edit().putString(PREF_AUTH_TOKEN, authToken).apply();
    }

    private String buildMarker(String referrer, String subReferrer, String token) {
        if (referrer.isEmpty()) {
            // Example: no referrer and token "abc" give "mobile_app.abc".
            return "mobile_app." + token;
        } else {
            // Example: referrer "r", sub-referrer "s", token "abc" give "r.s.mobile_app_abc". An
            // empty sub-referrer gives "r..mobile_app_abc".
            return referrer + "." + subReferrer + "." + "mobile_app_" + token;
        }
    }

    private String parseToken(String marker) {
        String[] markerParts;
        String token = null;
        // contains is literal, but split takes a regular expression in which the dot matches any
        // character. Element 1 is the text between the first and second matches.
        if (marker.contains("mobile_app.")) {
            markerParts = marker.split("mobile_app.");
            token = markerParts[1];
        } else if (marker.contains("mobile_app_")) {
            // Example: "r.s.mobile_app_abc" splits into ["r.s.", "abc"], so the token is "abc".
            markerParts = marker.split("mobile_app_");
            token = markerParts[1];
        }
        return token;
    }

    public String getMarkerWithSource(String source) {
        String marker = getMarker();
        // A null source returns the plain marker. Otherwise the source is appended with no
        // separator, so "mobile_app.abc" plus "src" gives "mobile_app.abcsrc".
        if (marker != null && source != null) {
            marker = marker + source;
        }
        return marker;
    }

    public boolean hasPresavedMarker() {
        // Only the key's presence matters; AppRegistrator uses this to skip registration.
        return preferences.contains(TAG_MARKER);
    }

    public void saveIdentificationData(IdentificationData identificationData) {
        // Passing null to putString removes the key, so getReferrer then returns "".
        setReferrer(identificationData.getReferrer());
        // The API token is saved as the auth token; getToken never reads this key.
        setAuthToken(identificationData.getApiToken());
        // A null sub-referrer keeps the previously stored value instead of clearing it.
        if (identificationData.getSubReferrer() != null) {
            setSubReferrer(identificationData.getSubReferrer());
        }
    }
}
