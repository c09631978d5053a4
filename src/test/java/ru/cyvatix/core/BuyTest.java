package ru.cyvatix.core;

import org.junit.Test;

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

public class BuyTest extends BackendTestBase {

    @Test
    public void buyingAFoundProposalGivesItsBookingUrlAndReplaysIt() {
        CyvatixSDK sdk = initSdk();
        Calls search = new Calls();
        sdk.startTicketsSearch(searchParams("SVO", "LED", "2027-03-10", "LED", "SVO", "2027-03-17"), search);
        Proposal cheapest = ((SearchData) await(() -> search.success)).getCheapestProposal();

        Calls buy = new Calls();
        sdk.startBuyProcess(cheapest, "101", buy);
        BuyData booking = (BuyData) await(() -> buy.success);
        String marker = new UserIdentificationPrefs(context).getMarker();
        assertEquals("GET", booking.getMethod());
        assertEquals("https://skyfare.example/book?flights=FV20,FV21&marker=" + marker, booking.getUrl());
        assertEquals("101", buy.gateKey);
        assertEquals(CyvatixSearchStatus.FINISHED, sdk.getBuyProcessStatus());

        Calls replay = new Calls();
        sdk.setOnBuyProcessListener(replay, true);
        assertEquals(booking, replay.success);
    }

    @Test
    public void unknownOrderUrlEndsInError() {
        CyvatixSDK sdk = initSdk();
        SearchParams searchParams = searchParams("SVO", "LED", "2027-03-10");
        BuyParams buyParams = new BuyParams();
        buyParams.setContext(context);
        buyParams.setSearchId("no-such-search");
        buyParams.setOrderUrl("999");
        Calls buy = new Calls();
        sdk.startBuyProcess(buyParams, searchParams, "101", buy);

        assertEquals(ApiExceptions.API_EXCEPTION, (int) await(() -> buy.error));
        assertEquals(CyvatixSearchStatus.ERROR, sdk.getBuyProcessStatus());
    }

    @Test
    public void legacyBuyGivesTheTicketsUrlOrAnError() {
        initSdk();
        OldSearchParams searchParams = LegacySearchTest.legacyParams(searchParams("SVO", "LED", "2027-03-10"));
        OldSearchData found = LegacySearchTest.search(searchParams);
        TicketData ticket = found.getTickets().get(0);

        OldBuyParams buyParams = new OldBuyParams();
        buyParams.setContext(context);
        buyParams.setSearchId(found.getSearchId());
        buyParams.setOrderUrl(String.valueOf(ticket.getOrderUrls().get("102")));
        Calls buy = new Calls();
        new OldBuyQueryTask().startBuyQueryTask(buyParams, searchParams, "102", buy);
        BuyData booking = (BuyData) await(() -> buy.success);
        assertEquals("https://globetix.example/book?flights=" + ticket.getMainAirline() + ticket.getDirectFlights().get(0).getNumber()
                + "&marker=" + new UserIdentificationPrefs(context).getMarker(), booking.getUrl());

        buyParams.setOrderUrl("999");
        Calls unknown = new Calls();
        new OldBuyQueryTask().startBuyQueryTask(buyParams, searchParams, "102", unknown);
        assertEquals(ApiExceptions.API_EXCEPTION, (int) await(() -> unknown.error));
    }
}
