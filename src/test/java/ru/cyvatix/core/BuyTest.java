/*
 * Tests the buy flow against StubBackend. The cases are a found proposal's booking URL with its
 * replay to a later listener, and an unknown order id ending in an API error. The legacy
 * OldBuyQueryTask path is covered too, including a run on an executor the caller supplies.
 */
package ru.cyvatix.core;

import org.junit.Test;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.cyvatix.core.buy.object.BuyData;
import ru.cyvatix.core.buy.params.BuyParams;
import ru.cyvatix.core.http.exception.ApiExceptions;
import ru.cyvatix.core.identification.UserIdentificationPrefs;
import ru.cyvatix.core.legacy.buy.params.OldBuyParams;
import ru.cyvatix.core.legacy.buy.query.OldBuyQueryTask;
import ru.cyvatix.core.legacy.search.object.OldSearchData;
import ru.cyvatix.core.legacy.search.object.TicketData;
import ru.cyvatix.core.legacy.search.params.OldSearchParams;
import ru.cyvatix.core.search.CyvatixSearchStatus;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.params.SearchParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class BuyTest extends BackendTestBase {

    /**
     * These are BuyParams whose search id and order id "999" the stub answers with an error, as
     * unknownOrderUrlEndsInError asserts.
     */
    private BuyParams unknownOrderUrl() {
        BuyParams buyParams = new BuyParams();
        buyParams.setContext(context);
        buyParams.setSearchId("no-such-search");
        buyParams.setOrderUrl("999");
        return buyParams;
    }

    @Test
    public void buyingAFoundProposalGivesItsBookingUrlAndReplaysIt() {
        CyvatixSDK sdk = initSdk();
        Calls search = new Calls();
        SearchParams searchParams = searchParams("SVO", "LED", "2027-03-10", "LED", "SVO", "2027-03-17");
        // This source is appended to the marker in the booking URL, as the expected marker below
        // shows.
        searchParams.setSource("/feed");
        sdk.startTicketsSearch(searchParams, search);
        // The cast is needed because Calls.success is typed Object.
        Proposal cheapest = ((SearchData) await(() -> search.success)).getCheapestProposal();

        // A buy started while another runs replaces it: the first one's answer reaches no one.
        sdk.startBuyProcess(unknownOrderUrl(), searchParams, "101", new Calls());
        Calls buy = new Calls();
        sdk.startBuyProcess(cheapest, "101", buy);
        BuyData booking = (BuyData) await(() -> buy.success);
        // The expected URL encodes this marker with URLEncoder, so the "/" of the source appears
        // as %2F.
        String marker = new UserIdentificationPrefs(context).getMarker() + "/feed";
        assertEquals("GET", booking.getMethod());
        assertEquals("https://skyfare.example/book?flights=FV20,FV21&marker=" + URLEncoder.encode(marker, StandardCharsets.UTF_8),
                booking.getUrl());
        // The gate key passed to startBuyProcess comes back unchanged with the result.
        assertEquals("101", buy.gateKey);
        assertNull(buy.error);
        assertEquals(CyvatixSearchStatus.FINISHED, sdk.getBuyProcessStatus());

        Calls replay = new Calls();
        // Passing true replays the last result to the new listener at once. That is why the next
        // assertion needs no await. BuyData does not override equals, so the assertion checks for
        // the same object.
        sdk.setOnBuyProcessListener(replay, true);
        assertEquals(booking, replay.success);
    }

    @Test
    public void unknownOrderUrlEndsInError() {
        CyvatixSDK sdk = initSdk();
        SearchParams searchParams = searchParams("SVO", "LED", "2027-03-10");
        Calls buy = new Calls();
        sdk.startBuyProcess(unknownOrderUrl(), searchParams, "101", buy);

        // The Integer error is cast to int so assertEquals compares ints.
        assertEquals(ApiExceptions.API_EXCEPTION, (int) await(() -> buy.error));
        assertEquals(CyvatixSearchStatus.ERROR, sdk.getBuyProcessStatus());
    }

    @Test
    public void legacyBuyGivesTheTicketsUrlOrAnError() {
        initSdk();
        // The params and the search come from LegacySearchTest's helpers, reusing a one-way
        // segment.
        OldSearchParams searchParams = LegacySearchTest.legacyParams(searchParams("SVO", "LED", "2027-03-10"));
        OldSearchData found = LegacySearchTest.search(searchParams);
        TicketData ticket = found.getTickets().get(0);

        OldBuyParams buyParams = new OldBuyParams();
        buyParams.setContext(context);
        buyParams.setSearchId(found.getSearchId());
        // The order id is the ticket's order-URL entry for gate "102", turned into a string.
        buyParams.setOrderUrl(String.valueOf(ticket.getOrderUrls().get("102")));
        Calls buy = new Calls();
        new OldBuyQueryTask().startBuyQueryTask(buyParams, searchParams, "102", buy);
        BuyData booking = (BuyData) await(() -> buy.success);
        // No source is set here, so the expected marker is the bare stored marker. The flights
        // value is the main airline followed by the first direct flight's number.
        assertEquals("https://globetix.example/book?flights=" + ticket.getMainAirline() + ticket.getDirectFlights().get(0).getNumber()
                + "&marker=" + new UserIdentificationPrefs(context).getMarker(), booking.getUrl());

        // A query given the caller's pool while the task's own pool runs leaves the caller's pool open.
        OldBuyQueryTask task = new OldBuyQueryTask();
        ExecutorService pool = Executors.newSingleThreadExecutor();
        Calls withPool = new Calls();
        task.startBuyQueryTask(buyParams, searchParams, "102", new Calls());
        task.startBuyQueryTask(buyParams, searchParams, "102", pool, withPool);
        // Only the query run on the caller's pool is awaited before checking that pool.
        await(() -> withPool.success);
        assertFalse(pool.isShutdown());
        // The test created this pool, so the test shuts it down.
        pool.shutdown();

        // The same params are reused with the unknown order id, which must end in an API error.
        buyParams.setOrderUrl("999");
        Calls unknown = new Calls();
        new OldBuyQueryTask().startBuyQueryTask(buyParams, searchParams, "102", unknown);
        assertEquals(ApiExceptions.API_EXCEPTION, (int) await(() -> unknown.error));
    }
}
