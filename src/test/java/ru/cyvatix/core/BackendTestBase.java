/*
 * Base for the SDK tests under Robolectric. Before each test it prepares the app, starts a
 * StubBackend, sets CoreDefined.testingServer and clears the CyvatixSDK singleton. After each test
 * it cancels any search, stops the backend and clears the URL. Subclasses call initSdk, build
 * params with searchParams, and block on results with await, which pumps the main looper.
 * awaitRequests instead waits on the stub's request log without running posted tasks. Calls is a
 * single listener type that records every callback kind into volatile fields for await to poll.
 */
package ru.cyvatix.core;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import ru.cyvatix.core.buy.object.BuyData;
import ru.cyvatix.core.buy.query.BuyProcessListener;
import ru.cyvatix.core.identification.IdentificationData;
import ru.cyvatix.core.legacy.buy.query.OnBuyProcessListener;
import ru.cyvatix.core.legacy.search.object.OldSearchData;
import ru.cyvatix.core.legacy.search.searching.OnTicketsSearchListener;
import ru.cyvatix.core.places.OnNearestPlacesListener;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.params.Passengers;
import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.core.search.searching.SearchListener;
import ru.cyvatix.core.search_airports.interfaces.OnSearchPlacesListener;
import ru.cyvatix.core.search_airports.object.PlaceData;
import ru.cyvatix.core.utils.CoreDefined;
import ru.cyvatix.stub.StubBackend;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in back end for each test, points the SDK at it and gives the app a version, as
 * an app's manifest would. The SDK singleton is made anew for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

    protected StubBackend backend;
    protected Application context;

    @Before
    public void startBackend() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.0";
        backend = StubBackend.start(0);
        CoreDefined.testingServer = backend.baseUrl();
        // Clearing the singleton after setting the server means the next getInstance builds a
        // fresh SDK. This keeps listeners and process state from an earlier test from carrying
        // over.
        resetSdk();
    }

    @After
    public void stopBackend() throws Exception {
        // Any search a test left running is cancelled while its server is still up.
        CyvatixSDK.getInstance().cancelTicketsSearch();
        backend.stop();
        // Nulling the URL keeps later code from addressing the stopped stub.
        CoreDefined.testingServer = null;
    }

    protected static void resetSdk() throws Exception {
        // The private static field is reached by name through reflection. Renaming it makes every
        // test fail with NoSuchFieldException.
        Field instance = CyvatixSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected CyvatixSDK initSdk() {
        // The same singleton is returned after init, so tests work with the initialised instance.
        CyvatixSDK.getInstance().init(context, new IdentificationData("partner", "api-token"));
        return CyvatixSDK.getInstance();
    }

    protected SearchParams searchParams(String... originDestinationDate) {
        SearchParams params = new SearchParams();
        params.setContext(context);
        params.setTripClass(SearchParams.TRIP_CLASS_ECONOMY);
        params.setPassengers(new Passengers(1, 0, 0));
        // Arguments are read in triples of origin, destination and date. Six arguments give two
        // segments, and a count that is not a multiple of three throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < originDestinationDate.length; i += 3) {
            params.addSegment(originDestinationDate[i], originDestinationDate[i + 1], originDestinationDate[i + 2]);
        }
        return params;
    }

    /** Runs the main looper until the value is there; answers come on other threads and the looper. */
    protected static <T> T await(Supplier<T> value) {
        // Each pass runs the posted main-looper tasks and then sleeps 10 ms. 3000 passes give
        // about 30 s before the assertion below fails.
        for (int i = 0; i < 3000 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no answer within 30 s", value.get());
        return value.get();
    }

    protected static void awaitTrue(Supplier<Boolean> condition) {
        // False is mapped to null so await keeps waiting, and true ends the wait. A null from the
        // condition would throw on unboxing.
        await(() -> condition.get() ? true : null);
    }

    /** Waits, leaving what is posted to the main looper unrun, until the stand-in has had the request count times, then a little for its answer to be posted. */
    protected void awaitRequests(String request, int count) throws InterruptedException {
        // Polls every 100 ms for up to about 10 s. When the count is not reached, it carries on
        // without failing, then sleeps a further 500 ms.
        for (int i = 0; i < 100 && Collections.frequency(backend.requests(), request) < count; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
    }

    /** Records what any of the SDK's listeners hears. */
    protected static class Calls implements SearchListener, OnSearchPlacesListener, OnNearestPlacesListener,
            BuyProcessListener, OnTicketsSearchListener, OnBuyProcessListener {
        /**
         * Holds whichever result type arrived last; tests cast it to what they expect. All fields
         * are volatile because callbacks run on other threads or the looper while the test thread
         * polls.
         */
        volatile Object success;
        volatile String gateKey;
        /**
         * This is an Integer rather than an int, so null means no error has been heard and await
         * can poll on it.
         */
        volatile Integer error;
        /**
         * Only the three-argument onError sets this.
         */
        volatile int responseCode;
        volatile boolean canceled;

        @Override
        public void onSuccess(SearchData searchData) {
            success = searchData;
        }

        @Override
        public void onSuccess(List<PlaceData> places) {
            success = places;
        }

        @Override
        public void onSuccess(OldSearchData searchData) {
            success = searchData;
        }

        @Override
        public void onSuccess(BuyData buy, String gateKey) {
            success = buy;
            this.gateKey = gateKey;
        }

        @Override
        public void onProgressUpdate(int progress) {
        }

        @Override
        public void onCanceled() {
            canceled = true;
        }

        @Override
        public void onError(int errorCode, int responseCode, String searchId) {
            // responseCode is written before the volatile error, so once a poller sees error, it
            // also sees this code.
            this.responseCode = responseCode;
            error = errorCode;
        }

        @Override
        public void onError(int errorCode) {
            error = errorCode;
        }
    }
}
