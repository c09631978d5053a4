/*
 * Covers parsing, validation and merging of search data for the current search API. Helpers build
 * flight and proposal JSON with single quotes; parse swaps them for double quotes and feeds the
 * bytes to SearchDataParser. Tests check that the validator drops unsellable terms and proposals
 * and computes minimum prices, and that merges prefer trusted gates' data and the stricter
 * baggage. They also check that magic-fare merges copy gates, that parsers skip broken entries,
 * and how baggage strings, signatures and route shapes come out. Other test classes reuse DAY,
 * flight, proposal and parse.
 */
package ru.cyvatix.core;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import ru.cyvatix.core.http.exception.ParseException;
import ru.cyvatix.core.http.utils.MD5;
import ru.cyvatix.core.identification.UserIdentificationPrefs;
import ru.cyvatix.core.locale.Hosts;
import ru.cyvatix.core.search.SearchDataValidator;
import ru.cyvatix.core.search.object.AirlineRules;
import ru.cyvatix.core.search.object.GateData;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.object.SearchIdData;
import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.core.search.parsing.AirlineRulesParser;
import ru.cyvatix.core.search.parsing.SearchDataParser;
import ru.cyvatix.core.search.parsing.SearchIdDataParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SearchRulesTest extends BackendTestBase {

    /**
     * Midnight UTC of 2027-03-10 in epoch seconds; all local timestamps are offsets from it.
     */
    static final long DAY = LocalDate.parse("2027-03-10").toEpochDay() * 86400;

    /** A flight leaving at hh:mm of DAY; JSON is written with ' for ". */
    static String flight(String carrier, String number, String from, String to, int hh, int mm, int minutes, int delay,
                         String baggage, String handbags) {
        // For SU10 at 8:00 for 90 minutes this gives departure DAY + 28800 and arrival DAY + 34200
        // seconds.
        long departure = DAY + (hh * 60 + mm) * 60L;
        return "{'operating_carrier':'" + carrier + "','number':'" + number + "','departure':'" + from + "','arrival':'" + to
                + "','duration':" + minutes + ",'delay':" + delay + ",'local_departure_timestamp':" + departure
                + ",'local_arrival_timestamp':" + (departure + minutes * 60L) + ",'baggage':'" + baggage + "','handbags':'" + handbags + "'}";
    }

    /** Each segment is a JSON list of flights. */
    static String proposal(String sign, String terms, String... segments) {
        // The terms go inside braces; each segment becomes an object whose flight list holds it,
        // with commas only between segments.
        StringBuilder json = new StringBuilder("{'sign':'" + sign + "','terms':{" + terms + "},'segment':[");
        for (int i = 0; i < segments.length; i++) {
            json.append(i == 0 ? "" : ",").append("{'flight':[").append(segments[i]).append("]}");
        }
        return json.append("]}").toString();
    }

    static List<SearchData> parse(String json) throws Exception {
        // The parser reads a stream, so the requoted JSON is turned into UTF-8 bytes.
        return new SearchDataParser().parseSearchDataJsonString(new ByteArrayInputStream(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * SU10 has both baggage strings filled, while FV20 marks checked baggage as false.
     */
    static final String SU10 = flight("SU", "10", "SVO", "LED", 8, 0, 90, 0, "1PC23", "1PC10");
    static final String FV20 = flight("FV", "20", "SVO", "LED", 18, 0, 95, 0, "false", "1PC5");

    @Test
    public void validatorDropsWhatCannotBeSoldAndComputesMinPrices() throws Exception {
        SearchData data = parse("[{'search_id':'s','gates_info':{'1':{'label':'Skyfare','currency_code':'rub'},"
                + "'-1':{'label':'Magic','currency_code':'rub'}},'airlines':{'SU':{'name':'Aeroflot'}},"
                + "'airports':{'SVO':{'name':'Sheremetyevo','city':'Moscow','country':'Russia'}},'proposals':["
                + proposal("a", "'1':{'unified_price':500,'url':1},'9':{'unified_price':400,'url':2}", SU10) + ","
                + proposal("b", "'9':{'unified_price':100,'url':3}", SU10) + ","
                + proposal("c", "'1':{'unified_price':800,'url':4},'-1':{'unified_price':300,'url':5}", FV20) + "]}]").get(0);
        // An empty Proposal is appended so the validator must drop it as well.
        data.getProposals().add(new Proposal());

        new SearchDataValidator().validateAndFixSearchData(data);

        // Gate 9 is not in gates_info, so a loses its 400 term and keeps 500, b has nothing left
        // and is removed, and c's best is gate -1's 300.
        Proposal a = data.getProposals().get(0);
        Proposal c = data.getProposals().get(1);
        assertEquals(2, data.getProposals().size());
        assertEquals(Arrays.asList("a", "c"), Arrays.asList(a.getSign(), c.getSign()));
        assertEquals(Collections.singleton("1"), a.getTerms().keySet());
        assertEquals(500, a.getBestPrice());
        assertEquals(300, c.getBestPrice());
        // The overall minimum includes c's 300 from gate -1; the minimum without magic leaves that
        // price out and is a's 500.
        assertEquals(300, (int) data.getMinPrice());
        assertEquals(500, (int) data.getMinPriceWithoutMagic());
        // LED and FV are used by flights but missing from the maps; the validator adds them, LED
        // with an empty name.
        assertEquals("", data.getAirports().get("LED").getName());
        assertTrue(data.getAirlines().containsKey("FV"));
        assertEquals("SU", a.getValidatingCarrier());
        assertEquals("1003SU10_500", a.getProposalHashFromMail());
    }

    @Test
    public void mergeKeepsTrustedDataAndTheMostRestrictiveBaggage() throws Exception {
        // Gate 1 names SVO First, untrusted gate 2 names it Untrusted, trusted gate 3 names it
        // Trusted; the first two parts also carry proposal p with the same sign but different
        // baggage.
        List<SearchData> parts = parse("["
                + "{'gates_info':{'1':{'label':'A','currency_code':'rub'}},'airports':{'SVO':{'name':'First'}},'airlines':{},"
                + "'proposals':[" + proposal("p", "'1':{'unified_price':500,'url':1}", SU10) + "]},"
                + "{'gates_info':{'2':{'label':'B','currency_code':'rub'}},'airports':{'SVO':{'name':'Untrusted'}},'airlines':{},"
                + "'proposals':[" + proposal("p", "'2':{'unified_price':450,'url':2}", flight("SU", "10", "SVO", "LED", 8, 0, 90, 0, "1PC20", "false")) + "]},"
                + "{'gates_info':{'3':{'label':'C','currency_code':'rub','is_trusted':true}},'airports':{'SVO':{'name':'Trusted'}},'airlines':{}}]");
        SearchData merged = new SearchData();
        merged.initEmptyCollections();

        // Merging keeps the first airport name against an untrusted later one, and the trusted
        // part then overwrites it.
        merged.mergeSearchData(parts.get(0));
        merged.mergeSearchData(parts.get(1));
        assertEquals("First", merged.getAirports().get("SVO").getName());
        merged.mergeSearchData(parts.get(2));
        assertEquals("Trusted", merged.getAirports().get("SVO").getName());

        // Proposals with the same sign merge into one holding both gates' terms; baggage takes 20
        // kg over 23 and handbags false over 1PC10, the more restrictive of each.
        assertEquals(1, merged.getProposals().size());
        Proposal p = merged.getProposals().get(0);
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), p.getTerms().keySet());
        AirlineRules rules = p.getAllFlights().get(0).getAirlineRules();
        assertEquals(20, rules.getMaxBagsKg());
        assertFalse(rules.isHandbagsIncluded());
    }

    @Test
    public void magicFareMergeAddsCopiesOfTheGates() throws Exception {
        List<SearchData> parts = parse("[{'gates_info':{'1':{'label':'A','currency_code':'rub'}}},"
                + "{'gates_info':{'-1':{'label':'M','currency_code':'rub','is_trusted':true}}}]");
        SearchData magicFare = new SearchData();
        magicFare.initEmptyCollections();
        magicFare.mergeMagicFareWithGatesCopy(parts.get(0));
        magicFare.mergeMagicFareWithGatesCopy(parts.get(1));

        assertEquals(new HashSet<>(Arrays.asList("1", "-1")), magicFare.getGatesInfo().keySet());
        GateData gate = parts.get(1).getGateById("-1");
        GateData copy = magicFare.getGateById("-1");
        // The merged gate is a separate object equal to the original and keeps its trusted flag;
        // it is not equal to null, a string or an empty gate.
        assertNotSame(gate, copy);
        assertTrue(copy.isTrusted());
        assertEquals(Collections.singleton(gate), new HashSet<>(Arrays.asList(gate, copy)));
        assertFalse(copy.equals(null));
        assertFalse(copy.equals("-1"));
        assertFalse(new GateData().equals(copy));
    }

    @Test
    public void parsersSkipBrokenEntries() throws Exception {
        // Broken entries: gate 2 has an empty label, gate 3 the currency rubl, airport MOSC,
        // airline S7X, a proposal whose terms are a string, a with no terms, b with no segments,
        // and a segment whose origin is an object.
        SearchData data = parse("[{'search_id':'s','gates_info':{'1':{'label':'A','currency_code':'rub'},"
                + "'2':{'label':'','currency_code':'rub'},'3':{'label':'C','currency_code':'rubl'}},"
                + "'airports':{'SVO':{'name':'S'},'MOSC':{'name':'M'}},'airlines':{'SU':{'name':'A'},'S7X':{'name':'X'}},"
                + "'proposals':[{'sign':'x','terms':'none'}," + proposal("a", "", SU10) + "," + proposal("b", "'1':{'unified_price':1,'url':1}")
                + "," + proposal("c", "'1':{'unified_price':1,'url':2}", SU10) + "],"
                + "'segments':[{'origin':{}},{'origin':'SVO','destination':'LED','date':'2027-03-10'}]}]").get(0);
        assertEquals(Collections.singleton("1"), data.getGatesInfo().keySet());
        assertEquals("1", data.getGateById("1").getId());
        assertEquals(Collections.singleton("SVO"), data.getAirports().keySet());
        assertEquals(Collections.singleton("SU"), data.getAirlines().keySet());
        assertEquals(1, data.getProposals().size());
        assertEquals("c", data.getProposals().get(0).getSign());
        assertEquals(1, data.getSegments().size());
        assertEquals("SVO", data.getSegments().get(0).getOrigin());

        // Null and non-numeric rates are dropped, leaving RUB and USD, and keys come back
        // lower-case.
        SearchIdData idData = new SearchIdDataParser().parseSearchIdDataJsonString(new ByteArrayInputStream(
                "{\"search_id\":\"s1\",\"currency_rates\":{\"RUB\":1,\"USD\":90.5,\"XXX\":null,\"EUR\":\"n/a\"}}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("s1", idData.getSearchId());
        assertEquals(2, idData.getCurrencyRates().size());
        assertEquals(90.5, idData.getCurrencyRates().get("usd"), 0);
        try {
            // A null search id fails the whole parse with exception code 1001.
            parse("[{'search_id':null}]");
            fail("a null search id was accepted");
        } catch (ParseException expected) {
            assertEquals(1001, (int) expected.getExceptionCode());
        }
    }

    @Test
    public void airlineRulesParserReadsWeightsAndCounts() {
        // "false" gives no checked baggage, and "2PC8" two handbags of 8 kg.
        AirlineRules rules = AirlineRulesParser.parseBaggageData(new AirlineRules("false", "2PC8", false));
        assertFalse(rules.isBaggageIncluded());
        assertEquals(2, rules.getMaxHandbags());
        assertEquals(8, rules.getMaxHandbagsKg());

        // "20" gives a 20 kg allowance with no piece count; handbags "0" give 0 kg and leave the
        // included flag null.
        rules = AirlineRulesParser.parseBaggageData(new AirlineRules("20", "0", false));
        assertEquals(20, rules.getMaxBagsKg());
        assertEquals(0, rules.getMaxBags());
        assertEquals(0, rules.getMaxHandbagsKg());
        assertNull(rules.isHandbagsIncluded());
    }

    @Test
    public void searchParamsSignatureAndRouteShape() {
        initSdk();
        SearchParams roundTrip = searchParams("SVO", "LED", "2027-03-10", "LED", "SVO", "2027-03-17");
        // The expected hash input joins the API token, SDK host, locale and marker, then each
        // segment's date, destination and origin, among other fields.
        roundTrip.setupSignature();
        String marker = new UserIdentificationPrefs(context).getMarker();
        assertEquals(MD5.getInstance().hash("api-token:" + Hosts.SDK.RU + ":false:en:" + marker
                + ":1:0:0:false:2027-03-10:LED:SVO:2027-03-17:SVO:LED:Y"), roundTrip.getSignature());
        // A return that reverses the outbound is a simple round trip with two IATAs; a return from
        // KZN makes it complex and lists all four.
        assertFalse(roundTrip.isComplexSearch());
        assertEquals(Arrays.asList("SVO", "LED"), roundTrip.getIatas());

        SearchParams openJaw = searchParams("SVO", "LED", "2027-03-10", "KZN", "SVO", "2027-03-17");
        assertTrue(openJaw.isComplexSearch());
        assertEquals(Arrays.asList("SVO", "LED", "KZN", "SVO"), openJaw.getIatas());
        // A three-leg chain lists each airport once in route order, four in all.
        SearchParams chain = searchParams("SVO", "LED", "2027-03-10", "LED", "KZN", "2027-03-12", "KZN", "AER", "2027-03-14");
        assertEquals(Arrays.asList("SVO", "LED", "KZN", "AER"), chain.getIatas());
    }
}
