/*
 * Reports an app install to the MarkerApi service and records success in the default shared
 * preferences, so later calls skip the request. The constructor prepares the params and opens both
 * preference stores. registerAppIfNeeded returns early if the flag or a presaved marker exists;
 * otherwise it enqueues the registration call. A response with a non-empty marker ends
 * registration at once when no referrer is saved. If a referrer is saved, a second call sends the
 * token and the referrer, and only a successful reply sets the flag. Failures leave the flag
 * unset, so the next registerAppIfNeeded tries again.
 */
package ru.cyvatix.core.identification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.cyvatix.core.app_registration.MarkerApi;
import ru.cyvatix.core.app_registration.object.MarkerData;
import ru.cyvatix.core.app_registration.params.AppRegistrationParams;

/**
 * Class that tries to register application in Cyvatix system
 */

public class AppRegistrator {

    /**
     * Stored in the default preferences, not in the package-named file that
     * UserIdentificationPrefs uses.
     */
    private static final String PREF_APP_REGISTERED = "PREF_APP_REGISTERED";

    private SharedPreferences preferences;
    private AppRegistrationParams registrationParams;
    private UserIdentificationPrefs userPrefs;

    /**
     * @param appRegistrationParams store params for registration
     */

    public AppRegistrator(Context context, AppRegistrationParams appRegistrationParams) {
        registrationParams = appRegistrationParams;
        // The host and store are set up once here, before any request reads these params.
        registrationParams.setUpHost();
        registrationParams.setUpStore();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        userPrefs = new UserIdentificationPrefs(context);
    }

    /**
     * Tries to register app in case of app is not registered yet
     */
    public void registerAppIfNeeded() {
        // The flag is written only from a callback, so calling this again before a response
        // arrives enqueues another request.
        if (!isAppRegistered()) {
            registerApp();
        }
    }

    private void registerApp() {
        Call<MarkerData> call = MarkerApi.getService().registerApplicationInstall(registrationParams);
        call.enqueue(new Callback<MarkerData>() {
            @Override
            public void onResponse(Call<MarkerData> call, Response<MarkerData> response) {
                MarkerData markerData = response.body();
                // A null body, which Retrofit returns for non-2xx responses, or an empty marker
                // leaves the app unregistered. The returned marker is checked but not stored.
                if (markerData != null) {
                    if (markerData.getMarker() != null && !markerData.getMarker().isEmpty()) {
                        //marker retrieved successfully
                        if (userPrefs.getReferrer().isEmpty()) {
                            markAppRegistered();
                        } else {
                            //send token & referrer for tracking
                            Call<MarkerData> trackingCall = MarkerApi.getService()
                                    .registerApplicationInstall(userPrefs.getToken(), userPrefs.getReferrer());
                            // getToken may generate and persist a token the first time it is
                            // called.
                            trackingCall.enqueue(new Callback<MarkerData>() {
                                @Override
                                public void onResponse(Call<MarkerData> call, Response<MarkerData> response) {
                                    // A non-2xx reply or a failure leaves the flag unset, so the
                                    // next attempt repeats both calls.
                                    if (response.isSuccessful()) {
                                        markAppRegistered();
                                    }
                                }

                                @Override
                                public void onFailure(Call<MarkerData> call, Throwable t) {
                                    // next time
                                }
                            });
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<MarkerData> call, Throwable t) {
                //it's okay, let's try another time
            }
        });
    }

    private void markAppRegistered() {
        // apply updates the in-memory value at once and writes to disk later, so isAppRegistered
        // sees the flag immediately.
        preferences.edit().putBoolean(PREF_APP_REGISTERED, true).apply();
    }

    private boolean isAppRegistered() {
        // A saved TAG_MARKER counts as registered even if the flag was never set, so no request is
        // sent in that case.
        return preferences.getBoolean(PREF_APP_REGISTERED, false) || userPrefs.hasPresavedMarker();
    }
}
