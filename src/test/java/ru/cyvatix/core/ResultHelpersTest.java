/*
 * Checks values derived from search results: durations, stop-overs, times, ids and ratings of
 * Proposal objects built from JSON, the same durations on a legacy TicketData from the backend,
 * and the device resolution. Flight and proposal JSON, SU10 and the day start come from
 * SearchRulesTest.
 */
package ru.cyvatix.core;

import android.util.DisplayMetrics;

import org.junit.Test;

import java.util.Collections;

import ru.cyvatix.core.ads.ads.params.Resolution;
import ru.cyvatix.core.legacy.search.object.TicketData;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.params.Passengers;
import ru.cyvatix.core.utils.DeviceInfoUtils;

import static org.junit.Assert.assertEquals;
import static ru.cyvatix.core.SearchRulesTest.DAY;
import static ru.cyvatix.core.SearchRulesTest.SU10;
import static ru.cyvatix.core.SearchRulesTest.flight;
import static ru.cyvatix.core.SearchRulesTest.proposal;

public class ResultHelpersTest extends BackendTestBase {

    /**
     * Wraps one proposal in a one-element search data array, parses it and returns that proposal.
     */
    private static Proposal parseProposal(String json) throws Exception {
        return SearchRulesTest.parse("[{'proposals':[" + json + "]}]").get(0).getProposals().get(0);
    }

    @Test
    public void proposalDurationsStopOversAndRating() throws Exception {
        // Out via LED with 150 minutes between flights, back via LED with 215.
        Proposal viaLed = parseProposal(proposal("p", "'1':{'unified_price':900,'url':1}",
                SU10 + "," + flight("SU", "40", "LED", "KZN", 12, 0, 120, 150, "", ""),
                flight("SU", "41", "KZN", "LED", 16, 0, 120, 0, "", "") + "," + flight("FV", "21", "LED", "SVO", 21, 35, 95, 215, "", "")));
        // Outbound is 90 minutes flying, a 150-minute stop and 120 flying, 360; back is 120 + 215
        // + 95 = 430; the whole ticket is 360 + 430 = 790.
        assertEquals(90 + 150 + 120, viaLed.getDirectDurationInMinutes());
        assertEquals(120 + 215 + 95, viaLed.getReturnDurationInMinutes());
        assertEquals(150, (int) viaLed.getDirectMinAndMaxStopOverDurationInMinutes().get(Proposal.MAX));
        assertEquals(215, (int) viaLed.getReturnMinAndMaxStopOverDurationInMinutes().get(Proposal.MIN));
        assertEquals(Collections.singletonList("LED"), viaLed.getStopsAirports());
        assertEquals(790, Proposal.getTicketDuration(viaLed));
        // SU10 leaves at 08:00 of DAY, and the return lands 95 minutes after its 21:35 departure.
        assertEquals(DAY + 8 * 3600, (long) viaLed.getDeparture());
        assertEquals(DAY + (21 * 60 + 35 + 95) * 60, (long) viaLed.getReturnArrival());
        String id = viaLed.generateId(new Passengers(1, 0, 0));
        // Changing adult and child counts leaves the id unchanged.
        assertEquals(id, viaLed.generateId(new Passengers(2, 1, 0)));

        Proposal direct = parseProposal(proposal("d", "'1':{'unified_price':1000,'url':2}", SU10));
        viaLed.setBestPrice(900);
        direct.setBestPrice(1000);
        // The expected rating is the duration ratio 790 / 90 times the price ratio 900 / 1000,
        // which is 7.9.
        assertEquals(790 / 90.0 * 0.9, viaLed.getRating(direct), 1e-4);
        Proposal shortStop = parseProposal(proposal("s", "'1':{'unified_price':1000,'url':3}",
                SU10 + "," + flight("SU", "40", "LED", "KZN", 10, 0, 120, 30, "", "")));
        shortStop.setBestPrice(1000);
        // Rated against itself both ratios are 1, yet the expected value for this proposal with a
        // 30-minute stop is 3.0.
        assertEquals(1.0 + 2.0, shortStop.getRating(shortStop), 1e-6);
    }

    @Test
    public void ticketDurationsAndStopOvers() {
        initSdk();
        // The stand-in flies SVO-KZN only through LED: 150 minutes there, 215 on the way back.
        TicketData ticket = LegacySearchTest.search(LegacySearchTest.legacyParams(
                searchParams("SVO", "KZN", "2027-03-10", "KZN", "SVO", "2027-03-17"))).getTickets().get(0);
        assertEquals("SVO", ticket.getOriginIata());
        assertEquals("KZN", ticket.getDestinationIata());
        // One transfer and the same 360 and 790 minutes as the JSON proposal above, so both result
        // types measure durations alike.
        assertEquals(1, ticket.getTransferCount());
        assertEquals(90 + 150 + 120, ticket.getDirectDurationInMinutes());
        assertEquals(790, ticket.getDurationInMinutes());
        assertEquals(790, TicketData.getTicketDuration(ticket));
        assertEquals(150, (int) ticket.getDirectMinAndMaxStopOverDurationInMinutes().get(TicketData.MIN));
        assertEquals(215, (int) ticket.getReturnMinAndMaxStopOverDurationInMinutes().get(TicketData.MAX));
    }

    @Test
    public void resolutionIsTheDisplaySize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Resolution resolution = DeviceInfoUtils.getResolution(context);
        // The resolution must equal the context's display metrics in pixels.
        assertEquals(metrics.widthPixels, resolution.getWidth());
        assertEquals(metrics.heightPixels, resolution.getHeight());
    }
}
