/*
 * Checks place lookups through CyvatixSDK against the test backend. It covers name searches, the
 * endpoint used when the package is the app's own, cancellation when a second search starts,
 * nearest places by locale country, and the error reported when the backend is down. Results
 * arrive on the Calls callbacks, and codes waits for them.
 */
package ru.cyvatix.core;

import android.content.ContextWrapper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ru.cyvatix.core.http.api.BaseAsyncLoader;
import ru.cyvatix.core.http.exception.ApiExceptions;
import ru.cyvatix.core.search_airports.object.PlaceData;
import ru.cyvatix.core.search_airports.params.SearchByNameParams;
import ru.cyvatix.core.utils.CoreDefined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlacesTest extends BackendTestBase {

    /**
     * Name-search params with the test context and locale en.
     */
    private SearchByNameParams byName(String name) {
        SearchByNameParams params = new SearchByNameParams();
        params.setContext(context);
        params.setName(name);
        params.setLocale("en");
        return params;
    }

    @SuppressWarnings("unchecked")
    private static List<String> codes(Calls calls) {
        List<String> codes = new ArrayList<>();
        for (PlaceData place : (List<PlaceData>) await(() -> calls.success)) {
            codes.add(place.getCode());
        }
        return codes;
    }

    @Test
    public void nameSearchFindsMatchingPlaces() {
        CyvatixSDK sdk = initSdk();
        Calls calls = new Calls();
        sdk.startPlacesSearch(byName("mos"), calls);

        assertEquals(Arrays.asList("SVO"), codes(calls));
        @SuppressWarnings("unchecked")
        PlaceData place = ((List<PlaceData>) calls.success).get(0);
        assertEquals("Sheremetyevo", place.getName());
        assertEquals("Moscow", place.getCityName());
        assertEquals("Russia", place.getCountryName());

        // The app's own package asks the places endpoint by term.
        SearchByNameParams inTheApp = byName("kaz");
        // Overriding only getPackageName makes the search run as inside the app, and it then
        // queries GET /places.
        inTheApp.setContext(new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return CoreDefined.CYVATIX_PACKAGE_NAME;
            }
        });
        Calls app = new Calls();
        sdk.startPlacesSearch(inTheApp, app);
        assertEquals(Arrays.asList("KZN"), codes(app));
        assertTrue(backend.requests().contains("GET /places"));
    }

    @Test
    public void emptyNameFindsNothingAndASecondSearchCancelsTheFirst() {
        CyvatixSDK sdk = initSdk();
        Calls first = new Calls();
        Calls second = new Calls();
        sdk.startPlacesSearch(byName("Berlin"), first);
        // Starting a second search on the same SDK cancels the first; the empty name then succeeds
        // with an empty list and is not itself canceled.
        sdk.startPlacesSearch(byName(""), second);

        assertTrue(first.canceled);
        assertEquals(new ArrayList<>(), codes(second));
        assertFalse(second.canceled);
    }

    @Test
    public void nearestPlacesAreThoseOfTheLocaleCountry() {
        CyvatixSDK sdk = initSdk();
        Calls german = new Calls();
        sdk.getNearestPlaces("de", german);
        assertEquals(Arrays.asList("BER", "MUC"), codes(german));

        Locale saved = Locale.getDefault();
        // With no locale argument the device default is used, so it is set to ru_RU here and
        // restored in finally because it is JVM-wide.
        Locale.setDefault(new Locale("ru", "RU"));
        try {
            Calls device = new Calls();
            sdk.getNearestPlaces(device);
            assertEquals(Arrays.asList("SVO", "LED", "KZN", "AER"), codes(device));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void unreachableBackEndGivesConnectionError() {
        CyvatixSDK sdk = initSdk();
        // Stopping the backend after init makes the request fail to connect; with no HTTP answer
        // the response code stays RESPONSE_CODE_UNKNOWN.
        backend.stop();
        Calls calls = new Calls();
        sdk.getNearestPlaces("de", calls);

        assertEquals(ApiExceptions.CONNECTION_EXCEPTION, (int) await(() -> calls.error));
        assertEquals(BaseAsyncLoader.RESPONSE_CODE_UNKNOWN, calls.responseCode);
    }
}
