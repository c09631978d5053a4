/*
 * Runs the SDK end to end under Robolectric against a StubBackend. It points
 * CoreDefined.testingServer at the stub before init, then calls place search, the round-trip
 * ticket search, the buy for the cheapest proposal and the nearest-places load in turn. Each
 * listener stores its result in an AtomicReference, and waitFor pumps the main looper until that
 * reference is set, so each step finishes before the next begins. Error callbacks only print, so a
 * failing step shows up as waitFor's AssertionError after about 30 s.
 */
package ru.cyvatix.example;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ru.cyvatix.core.CyvatixSDK;
import ru.cyvatix.core.buy.object.BuyData;
import ru.cyvatix.core.buy.query.BuyProcessListener;
import ru.cyvatix.core.identification.IdentificationData;
import ru.cyvatix.core.identification.UserIdentificationPrefs;
import ru.cyvatix.core.places.OnNearestPlacesListener;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.params.Passengers;
import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.core.search.searching.SimpleSearchListener;
import ru.cyvatix.core.search_airports.interfaces.OnSearchPlacesListener;
import ru.cyvatix.core.search_airports.object.PlaceData;
import ru.cyvatix.core.search_airports.params.SearchByNameParams;
import ru.cyvatix.core.utils.CoreDefined;
import ru.cyvatix.stub.StubBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Uses the SDK as an app would, under Robolectric, against the stand-in back end of stubs/:
 * registers the install, finds places, searches a round trip, gets the booking URL of the cheapest
 * proposal and loads the nearest places. Run it with: mvn -B test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        StubBackend backend = StubBackend.start(0);
        // This must be set before init, because init already sends requests to the server. Those
        // requests are the two counted below.
        CoreDefined.testingServer = backend.baseUrl();
        // Robolectric's Application serves as the Context for init and for every params object
        // below.
        Application app = RuntimeEnvironment.getApplication();
        // An app's manifest gives it a version; Robolectric's default app has none.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        CyvatixSDK sdk = CyvatixSDK.getInstance();

        sdk.init(app, new IdentificationData("example", "example-api-token"));
        // Registration after init is asynchronous. The supplier returns a non-null "" once the
        // stub has recorded exactly two requests, and null to keep waiting.
        waitFor(() -> backend.requests().size() == 2 ? "" : null);
        System.out.println("Registered install: " + backend.requests() + ", marker " + new UserIdentificationPrefs(app).getMarker());

        SearchByNameParams placesParams = new SearchByNameParams();
        placesParams.setContext(app);
        placesParams.setName("mos");
        placesParams.setLocale("en");
        // The AtomicReference carries the answer from the callback thread to the test thread. Null
        // means no answer has arrived yet.
        AtomicReference<List<PlaceData>> places = new AtomicReference<>();
        sdk.startPlacesSearch(placesParams, new OnSearchPlacesListener() {
            @Override
            public void onCanceled() {
            }

            @Override
            public void onSuccess(List<PlaceData> data) {
                places.set(data);
            }

            // Only a message is printed, so places stays null and waitFor fails after its time
            // budget.
            @Override
            public void onError(int errorCode, int responseCode, String searchId) {
                System.out.println("Places error " + errorCode);
            }
        });
        // Only null keeps waitFor looping, so an empty list ends the wait and simply prints
        // nothing.
        for (PlaceData place : waitFor(places::get)) {
            System.out.println("Place: " + place.getCode() + " " + place.getName() + ", " + place.getCityName() + ", " + place.getCountryName());
        }

        SearchParams searchParams = new SearchParams();
        searchParams.setContext(app);
        searchParams.setTripClass(SearchParams.TRIP_CLASS_ECONOMY);
        // The three counts are adults, children and infants: one adult, no children, no infants.
        searchParams.setPassengers(new Passengers(1, 0, 0));
        // The two segments, outbound and then the reverse leg, make the search a round trip.
        searchParams.addSegment("SVO", "LED", "2027-03-10");
        searchParams.addSegment("LED", "SVO", "2027-03-17");
        AtomicReference<SearchData> found = new AtomicReference<>();
        sdk.startTicketsSearch(searchParams, new SimpleSearchListener() {
            @Override
            public void onSuccess(SearchData searchData) {
                found.set(searchData);
            }

            @Override
            public void onError(int errorCode, int httpResponseCode, String searchId) {
                System.out.println("Search error " + errorCode);
            }
        });
        for (Proposal proposal : waitFor(found::get).getProposals()) {
            System.out.println("Proposal " + proposal.getSign() + ": " + proposal.getBestPrice() + " RUB, carrier " + proposal.getValidatingCarrier());
        }

        // found is already set here, because waitFor returned it above.
        Proposal cheapest = found.get().getCheapestProposal();
        // The first key of the proposal's terms map is used as the gate key. A proposal with no
        // terms would make next() throw NoSuchElementException.
        String gate = cheapest.getTerms().keySet().iterator().next();
        AtomicReference<BuyData> booking = new AtomicReference<>();
        sdk.startBuyProcess(cheapest, gate, new BuyProcessListener() {
            @Override
            public void onSuccess(BuyData buy, String gateKey) {
                booking.set(buy);
            }

            @Override
            public void onError(int errorCode) {
                System.out.println("Buy error " + errorCode);
            }

            @Override
            public void onCanceled() {
            }
        });
        // Concatenation is evaluated left to right, so waitFor has returned before booking.get()
        // is read the second time.
        System.out.println("Booking URL at gate " + gate + ": " + waitFor(booking::get).getMethod() + " " + booking.get().getUrl());

        AtomicReference<List<PlaceData>> nearest = new AtomicReference<>();
        // The locale uses the language_REGION form that LocaleUtil.getLocale produces.
        sdk.getNearestPlaces("ru_RU", new OnNearestPlacesListener() {
            @Override
            public void onSuccess(List<PlaceData> data) {
                nearest.set(data);
            }

            @Override
            public void onError(int errorCode, int responseCode, String searchId) {
                System.out.println("Nearest places error " + errorCode);
            }
        });
        for (PlaceData place : waitFor(nearest::get)) {
            System.out.println("Nearest place: " + place.getCode() + " " + place.getCityName());
        }
        // This is reached only when every step succeeded; an AssertionError from waitFor skips it.
        backend.stop();
    }

    /** Runs the main looper until the value arrives; answers come on other threads and the looper. */
    private static <T> T waitFor(java.util.function.Supplier<T> value) throws InterruptedException {
        // Each pass runs the tasks posted to the main looper and then sleeps 10 ms. With 3000
        // passes, that gives roughly a 30 s budget.
        for (int i = 0; i < 3000 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The value is checked again after the loop, because the last pass may have been the one
        // that set it.
        if (value.get() == null) {
            throw new AssertionError("no answer within 30 s");
        }
        return value.get();
    }
}
