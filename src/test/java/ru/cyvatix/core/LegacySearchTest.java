/*
 * Exercises the legacy ticket search. OldSearchTicketsTask runs against the test backend for
 * priced results, no-results errors and cancellation. OldSearchApi runs against a short-lived
 * local HttpServer whose canned answers test validation and error mapping. Other tests cover
 * AsOkHttpClient timeouts and closing, price conversion across gate currencies, and the legacy
 * params' hash and form. legacyParams and search are static so other test classes reuse them to
 * obtain legacy tickets.
 */
package ru.cyvatix.core;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.cyvatix.core.http.AsOkHttpClient;
import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.http.exception.ApiExceptions;
import ru.cyvatix.core.http.exception.ConnectionException;
import ru.cyvatix.core.http.exception.NoResultsFoundException;
import ru.cyvatix.core.http.utils.MD5;
import ru.cyvatix.core.identification.UserIdentificationPrefs;
import ru.cyvatix.core.legacy.search.OldSearchApi;
import ru.cyvatix.core.legacy.search.object.OldSearchData;
import ru.cyvatix.core.legacy.search.object.TicketData;
import ru.cyvatix.core.legacy.search.params.OldSearchParams;
import ru.cyvatix.core.legacy.search.searching.OldSearchTicketsTask;
import ru.cyvatix.core.locale.Hosts;
import ru.cyvatix.core.search.object.GateData;
import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.core.utils.CoreCyvatixUtils;
import ru.cyvatix.core.utils.CoreDefined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class LegacySearchTest extends BackendTestBase {

    /**
     * Wraps new-style params in the legacy form with exact dates, stop-over flights allowed,
     * filters preinitialized and API auth on; the context is copied across explicitly.
     */
    static OldSearchParams legacyParams(SearchParams searchParams) {
        OldSearchParams params = new OldSearchParams(searchParams);
        params.setContext(searchParams.getContext());
        params.setRange(OldSearchParams.RANGE_EXACT);
        params.setDirect(OldSearchParams.DIRECT_STOP_OVER);
        params.setPreinitializeFilters(true);
        params.setEnableApiAuth(true);
        return params;
    }

    /**
     * Starts the task with fresh callbacks and waits in await until they hold a success, which is
     * returned as the search data.
     */
    static OldSearchData search(OldSearchParams params) {
        Calls calls = new Calls();
        new OldSearchTicketsTask().startTicketsSearch(params, null, 1, calls);
        return (OldSearchData) await(() -> calls.success);
    }

    /**
     * Ticket totals in the order the search returned them.
     */
    private static List<Integer> totals(OldSearchData data) {
        List<Integer> totals = new ArrayList<>();
        for (TicketData ticket : data.getTickets()) {
            totals.add(ticket.getTotal());
        }
        return totals;
    }

    @Test
    public void oneWayAndRoundTripGivePricedTickets() {
        initSdk();
        OldSearchData oneWay = search(legacyParams(searchParams("SVO", "LED", "2027-03-10")));
        // SU10 at 5000 and FV20 at 4200; gate 102 asks a twentieth more, in usd.
        assertEquals(Arrays.asList(5000, 4200), totals(oneWay));
        assertEquals("SU", oneWay.getTickets().get(0).getMainAirline());
        assertNull(oneWay.getTickets().get(0).getReturnFlights());
        assertEquals("Pulkovo", oneWay.getAirportNameByIata("LED"));

        OldSearchData roundTrip = search(legacyParams(searchParams("SVO", "LED", "2027-03-10", "LED", "SVO", "2027-03-17")));
        // These match every outbound price plus every return price: 5000+5000, 5000+4200,
        // 4200+5000 and 4200+4200.
        assertEquals(Arrays.asList(10000, 9200, 9200, 8400), totals(roundTrip));
        assertNotNull(roundTrip.getTickets().get(0).getReturnFlights());
    }

    @Test
    public void routeWithoutFlightsEndsInNoResultsAndCancelIsHeard() throws Exception {
        initSdk();
        Calls calls = new Calls();
        OldSearchTicketsTask task = new OldSearchTicketsTask();
        task.startTicketsSearch(legacyParams(searchParams("AER", "MUC", "2027-03-10")), null, 1, calls);
        // AER-MUC has no flights at the backend, so the callbacks receive the NO_RESULTS code.
        assertEquals(ApiExceptions.NO_RESULTS_EXCEPTION, (int) await(() -> calls.error));

        // The same task searches again, and the error that the replaced search posted before it
        // was replaced reaches no one.
        Calls replaced = new Calls();
        Calls found = new Calls();
        task.startTicketsSearch(legacyParams(searchParams("AER", "MUC", "2027-03-10")), null, 1, replaced);
        // Waiting for the second search POST ensures the replaced search is in flight before the
        // new one starts on the same task.
        awaitRequests("POST /searches_mobile.json", 2);
        task.startTicketsSearch(legacyParams(searchParams("SVO", "LED", "2027-03-10")), null, 1, found);
        await(() -> found.success);
        // The replaced callbacks get the cancel but not their pending error, and the new search
        // finishes without error.
        assertTrue(replaced.canceled);
        assertNull(replaced.error);
        assertNull(found.error);

        Calls canceled = new Calls();
        task.startTicketsSearch(legacyParams(searchParams("SVO", "LED", "2027-03-10")), null, 1, canceled);
        // canceled is checked straight after cancelCurrentSearch with no waiting, so the cancel
        // reaches the callbacks before that call returns.
        task.cancelCurrentSearch();
        assertTrue(canceled.canceled);

        // The caller's pool, given while the task still holds its own, stays open.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        Calls withPool = new Calls();
        // This overload takes the caller's executor; the pool must still be open after success.
        task.startTicketsSearch(legacyParams(searchParams("SVO", "LED", "2027-03-10")), null, 1, pool, withPool);
        await(() -> withPool.success);
        assertFalse(pool.isShutdown());
        pool.shutdown();
    }

    /** Answers every request with the given status and body (JSON written with ' for "), after a pause. */
    private static HttpServer serve(int status, String answer, long pauseMs) throws Exception {
        // Port 0 takes a free loopback port; the handler pauses, swaps ' for ", sends the body
        // with its exact length and closes the stream to finish the exchange.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                Thread.sleep(pauseMs);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            byte[] body = answer.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private OldSearchData searchAnswered(int status, String answer) throws Exception {
        HttpServer server = serve(status, answer, 0);
        // doSearch runs synchronously against this server, which is stopped in finally even when
        // the search throws.
        CoreDefined.testingServer = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            return new OldSearchApi().doSearch(legacyParams(searchParams("SVO", "LED", "2027-03-10")), null);
        } finally {
            server.stop(0);
        }
    }

    private OldSearchData searchAnswered(String answer) throws Exception {
        return searchAnswered(200, answer);
    }

    /**
     * One ticket with the given gate prices, an order URL for gate 101 only, a total of 1 and a
     * single SU flight from SVO to LED.
     */
    private static String ticket(String nativePrices) {
        return "{'total':1,'nativePrices':{" + nativePrices + "},'orderUrls':{'101':1},'directFlights':[{'number':10,"
                + "'airline':'SU','departure':1000,'arrival':6400,'duration':90,'delay':0,'origin':'SVO','destination':'LED'}]}";
    }

    @Test
    public void validationDropsUnknownGatePricesAndReportsBrokenData() throws Exception {
        initSdk();
        // The first ticket's directFlights is not a list, the second prices known gate 101 and
        // unknown 999, and the third only 999; only the second survives, keeping just gate 101,
        // and the usd rate "unknown" does not stop the search.
        OldSearchData data = searchAnswered("{'search_id':'s','tickets':[{'total':1,'directFlights':'none'},"
                + ticket("'101':5000,'999':10") + "," + ticket("'999':100") + "],"
                + "'gates_info':[{'id':'101','label':'Skyfare','currency_code':'rub'}],"
                + "'currency_rates':{'rub':1,'usd':'unknown'},'airports':{},'airlines':{}}");
        assertEquals(1, data.getTickets().size());
        assertEquals(Arrays.asList("101"), new ArrayList<>(data.getTickets().get(0).getNativePrices().keySet()));
        // The total becomes 5000 from the remaining price instead of the 1 sent, and the empty
        // airport and airline maps gain LED and SU from the flight.
        assertEquals(5000, (int) data.getTickets().get(0).getTotal());
        assertTrue(data.getAirports().containsKey("LED"));
        assertTrue(data.getAirlines().containsKey("SU"));

        // Each broken answer pairs gate and rate data with the exception code it must raise: an
        // empty gate label, then a null rate for the gate's currency.
        String[][] broken = {
                {"'gates_info':[{'id':'101','label':'','currency_code':'rub'}],'currency_rates':{'rub':1}", "1005"},
                {"'gates_info':[{'id':'101','label':'Skyfare','currency_code':'rub'}],'currency_rates':{'rub':null}", "1006"}};
        for (String[] c : broken) {
            try {
                searchAnswered("{'search_id':'s','tickets':[" + ticket("'101':5000") + "]," + c[0] + "}");
                fail("accepted " + c[0]);
            } catch (ApiException expected) {
                assertEquals(Integer.valueOf(c[1]), expected.getExceptionCode());
            }
        }
        try {
            // An empty ticket list and a 404 both become NoResultsFoundException; the 404 keeps
            // the search id from its body.
            searchAnswered("{'search_id':'s','tickets':[]}");
            fail("accepted an answer without tickets");
        } catch (NoResultsFoundException expected) {
        }
        try {
            searchAnswered(404, "{'error':'no flights','search_id':'s404'}");
            fail("accepted a 404");
        } catch (NoResultsFoundException expected) {
            assertEquals("s404", expected.getSearchId());
        }
    }

    @Test
    public void clientAppliesItsTimeoutsAndCloseReleasesTheResponse() throws Exception {
        // The server waits a second while the client reads for at most 100 ms, so sendRequest must
        // fail with ConnectionException.
        HttpServer slow = serve(200, "{}", 1000);
        try {
            AsOkHttpClient client = new AsOkHttpClient.Builder().url("http://127.0.0.1:" + slow.getAddress().getPort())
                    .get().readTimeout(100).build();
            client.sendRequest();
            fail("waited past the read timeout");
        } catch (ConnectionException expected) {
        } finally {
            slow.stop(0);
        }

        HttpServer server = serve(200, "{'search_id':'s'}", 0);
        try {
            AsOkHttpClient client = new AsOkHttpClient.Builder().url("http://127.0.0.1:" + server.getAddress().getPort()).get().build();
            client.sendRequest();
            // The body stream is taken before close; reading it afterwards must throw, showing
            // close released the response.
            InputStream body = client.getResponseBodyInputStream();
            client.close();
            body.read();
            fail("the response was left open");
        } catch (IOException expected) {
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void minimalPriceConvertsEachGatesCurrency() throws Exception {
        GateData rub = new GateData();
        rub.setId("101");
        rub.setCurrencyCode("rub");
        GateData usd = new GateData();
        usd.setId("102");
        usd.setCurrencyCode("usd");
        Map<String, Double> rates = new HashMap<>();
        rates.put("usd", 90.0);
        TicketData ticket = new TicketData();
        Map<String, Double> prices = new HashMap<>();
        prices.put("101", 5000.0);
        prices.put("102", 50.0);
        ticket.setNativePrices(prices);
        // 50 usd at a rate of 90 is 4500, below gate 101's 5000, so 4500 is the minimum.
        assertEquals(4500, CoreCyvatixUtils.calculateMinimalPriceForTicket(ticket, Arrays.asList(rub, usd), rates));

        // With gate 102 missing from the gate list its price cannot be converted, and an
        // ApiException is thrown instead of the price being skipped.
        try {
            CoreCyvatixUtils.calculateMinimalPriceForTicket(ticket, Arrays.asList(rub), rates);
            fail("a price of an unknown gate was converted");
        } catch (ApiException expected) {
        }
    }

    @Test
    public void paramsSignatureHashAndForm() {
        initSdk();
        OldSearchParams params = legacyParams(searchParams("SVO", "LED", "2027-03-10"));
        UserIdentificationPrefs prefs = new UserIdentificationPrefs(context);
        assertEquals(MD5.getInstance().hash("10000LEDSVO2027-03-10"), params.generateSearchParamsHash());
        // The depart date's day of month is 10, and a one-way search has no return date.
        assertEquals(10, params.getDepartCalendarObject().get(Calendar.DAY_OF_MONTH));
        assertNull(params.getReturnDateObj());

        // The form carries an MD5 signature over the token, the marker and the search values, plus
        // origin IATA, marker, SDK host and the preinitialize flag as strings.
        Map<String, String> form = params.getKeyValueParams();
        assertEquals(MD5.getInstance().hash(prefs.getToken() + ":" + prefs.getMarker() + ":1:0:2027-03-10:LED:0:0:SVO:0:0"),
                form.get("signature"));
        assertEquals("SVO", form.get("search[params_attributes][origin_iata]"));
        assertEquals(prefs.getMarker(), form.get("search[marker]"));
        assertEquals(Hosts.SDK.RU, form.get("search[host]"));
        assertEquals("true", form.get("search[preinitialize_filters]"));
    }
}
