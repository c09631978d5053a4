/*
 * Tests CyvatixSDK ticket searches end to end through helpers inherited from BackendTestBase: a
 * round trip that reports proposals and then a cheaper magic fare, a route with no flights that
 * ends in an error, a search replaced by a new one, an immediate cancel, and the length of the
 * progress animator. Each test builds its own SDK with initSdk and records the callbacks in a
 * Calls object, which await and awaitTrue poll until a result appears.
 */
package ru.cyvatix.core;

import android.animation.ValueAnimator;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import ru.cyvatix.core.http.exception.ApiExceptions;
import ru.cyvatix.core.search.CyvatixSearchStatus;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.object.Terms;
import ru.cyvatix.core.search.searching.SearchProposalsTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TicketSearchTest extends BackendTestBase {

    @Test
    public void roundTripEndsInValidatedProposalsThenMagicFare() {
        CyvatixSDK sdk = initSdk();
        AtomicReference<CyvatixSearchStatus> statusOnSuccess = new AtomicReference<>();
        // The status is read inside onSuccess because by the time await returns, the search may
        // already have moved on to FINISHED.
        Calls calls = new Calls() {
            @Override
            public void onSuccess(SearchData searchData) {
                statusOnSuccess.set(sdk.getSearchingTicketsStatus());
                super.onSuccess(searchData);
            }
        };
        sdk.startTicketsSearch(searchParams("SVO", "LED", "2027-03-10", "LED", "SVO", "2027-03-17"), calls);
        // The status must already be SEARCHING when startTicketsSearch returns, before any
        // callback has run.
        assertEquals(CyvatixSearchStatus.SEARCHING, sdk.getSearchingTicketsStatus());

        SearchData found = (SearchData) await(() -> calls.success);
        assertEquals(CyvatixSearchStatus.READY_TO_DISPLAY, statusOnSuccess.get());
        // Two flights a day each way give four proposals; the cheapest is FV20 and FV21 at 4200 each.
        assertEquals(4, found.getProposals().size());
        for (Proposal proposal : found.getProposals()) {
            // Starting at Long.MAX_VALUE lets the first gate price always become the minimum, so
            // each proposal's best price must equal its cheapest gate.
            long cheapestGate = Long.MAX_VALUE;
            for (Terms terms : proposal.getTerms().values()) {
                cheapestGate = Math.min(cheapestGate, terms.getUnifiedPrice());
            }
            assertEquals(cheapestGate, proposal.getBestPrice());
            assertFalse(proposal.getValidatingCarrier().isEmpty());
        }
        // 4200 + 4200 for the two directions gives 8400.
        assertEquals(8400, (int) found.getMinPrice());
        assertEquals("FV", found.getCheapestProposal().getValidatingCarrier());

        awaitTrue(() -> sdk.getSearchingTicketsStatus() == CyvatixSearchStatus.FINISHED);
        SearchData withMagicFare = sdk.getSearchData();
        // The magic fare takes a tenth off, so 8400 * 9 / 10 = 7560 becomes the minimum, while
        // getMinPriceWithoutMagic keeps 8400 and the cheapest proposal gains terms under the key
        // "-1".
        assertEquals(8400 * 9 / 10, (int) withMagicFare.getMinPrice());
        assertEquals(8400, (int) withMagicFare.getMinPriceWithoutMagic());
        assertTrue(withMagicFare.getCheapestProposal().getTerms().containsKey("-1"));
    }

    @Test
    public void routeWithoutFlightsEndsInNoResults() throws Exception {
        CyvatixSDK sdk = initSdk();
        Calls calls = new Calls();
        sdk.startTicketsSearch(searchParams("AER", "MUC", "2027-03-10"), calls);

        assertEquals(ApiExceptions.NO_RESULTS_EXCEPTION, (int) await(() -> calls.error));
        assertEquals(CyvatixSearchStatus.ERROR, sdk.getSearchingTicketsStatus());

        // The error that a replaced search posted before it was replaced reaches no one.
        Calls replaced = new Calls();
        Calls found = new Calls();
        sdk.startTicketsSearch(searchParams("AER", "MUC", "2027-03-10"), replaced);
        // Waiting on these result polls makes sure the first search is already running when the
        // second one replaces it.
        awaitRequests("GET /v1/searches/results", 4);
        sdk.startTicketsSearch(searchParams("SVO", "LED", "2027-03-10"), found);
        await(() -> found.success);
        assertTrue(replaced.canceled);
        assertNull(replaced.error);
        assertNull(found.error);
    }

    @Test
    public void cancelStopsTheSearch() {
        CyvatixSDK sdk = initSdk();
        Calls calls = new Calls();
        // This overload's last number is the search length; progressRunsOverTheSearchDuration
        // checks that 2 becomes a 2000 ms animator.
        sdk.startTicketsSearch(searchParams("SVO", "LED", "2027-03-10"), null, 2, calls);
        // The cancel comes before any result arrives, and the checks below run without await, so
        // cancelling must mark the callbacks and the status synchronously.
        sdk.cancelTicketsSearch();

        assertTrue(calls.canceled);
        assertEquals(CyvatixSearchStatus.CANCELED, sdk.getSearchingTicketsStatus());
    }

    @Test
    public void progressRunsOverTheSearchDuration() throws Exception {
        initSdk();
        SearchProposalsTask task = new SearchProposalsTask();
        task.startTicketsSearch(searchParams("SVO", "LED", "2027-03-10"), null, 2, new SearchProposalsTask());
        // Robolectric's frame clock is not the animator's, so the animator's own length is read.
        Field animator = SearchProposalsTask.class.getDeclaredField("animator");
        animator.setAccessible(true);
        assertEquals(2000, ((ValueAnimator) animator.get(task)).getDuration());
        // Cancelling stops the search started here, so it does not keep running after the test
        // ends.
        task.cancelCurrentSearch();
    }
}
