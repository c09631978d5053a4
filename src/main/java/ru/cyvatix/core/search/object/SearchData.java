/*
 * Holds one set of flight search results read through Gson, where only the @Expose fields map to
 * the JSON keys, and merges later result batches into it. mergeSearchData decides trust from the
 * incoming batch's first gate. Trusted batches may overwrite airports, airlines and segments,
 * while untrusted ones only add what is missing. Duplicate proposals found by equals get their
 * terms combined and their flights' baggage rules narrowed to the most restrictive.
 * mergeMagicFareWithGatesCopy overwrites reference maps unconditionally and adds copies rather
 * than references. Both write into this object's own maps and list, so these must be non-null
 * first, for example after initEmptyCollections.
 */
package ru.cyvatix.core.search.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyvatix.core.search.parsing.AirlineRulesParser;

public class SearchData {
    @SerializedName("search_id")
    @Expose
    private String searchId;

    @SerializedName("open_jaw")
    @Expose
    private boolean openJaw;

    @SerializedName("gates_info")
    @Expose
    private Map<String, GateData> gatesInfo;

    @Expose
    private Map<String, AirlineData> airlines;

    @Expose
    private Map<String, AirportData> airports;

    @Expose
    private Map<String, AirlineRules> airlineRules;

    @Expose
    private List<Proposal> proposals;

    @Expose
    private Map<String, Double> currencies;

    @Expose
    private List<ResultsSegment> segments;

    @Expose
    private String status;

    @Expose
    @SerializedName("credit_partner")
    private CreditPartner creditPartner;

    private Integer minPrice;
    private Integer minPriceWithoutMagic;
    private Integer magicFareMinPrice;
    /**
     * Zero means not yet known: each merge copies the incoming value only while this is still
     * zero, so the first non-zero value received is kept.
     */
    private long searchCompletionTime;

    /**
     * Cache for getCheapestProposal; once set it is returned as is, even after later merges add
     * proposals.
     */
    private Proposal cheapestTicket;

    /**
     * Derived from segments by computeIsComplexSearch at the end of a merge; it stays false until
     * a merge runs with segments present.
     */
    private boolean isComplexSearch;

    public SearchData() {
    }

    /**
     * airlineRules and segments stay null here, so a later merge that receives airline rules would
     * call putAll on null unless setAirlineRules or initEmptyCollections runs first.
     */
    public SearchData(List<Proposal> proposals, Map<String, GateData> gatesInfo, Map<String, AirlineData> airlines, Map<String, AirportData> airports) {
        this.gatesInfo = gatesInfo;
        this.airlines = airlines;
        this.airports = airports;
        this.proposals = proposals;
    }

    /**
     * Replaces any existing maps and list with empty ones. segments, currencies and creditPartner
     * are left as they are.
     */
    public void initEmptyCollections() {
        gatesInfo = new HashMap<>();
        airlines = new HashMap<>();
        airports = new HashMap<>();
        airlineRules = new HashMap<>();
        proposals = new ArrayList<>();
    }

    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public boolean isOpenJaw() {
        return openJaw;
    }

    public void setOpenJaw(boolean open_jaw) {
        this.openJaw = open_jaw;
    }

    public Map<String, GateData> getGatesInfo() {
        return gatesInfo;
    }

    public void setGatesInfo(Map<String, GateData> gatesInfo) {
        this.gatesInfo = gatesInfo;
    }

    public Map<String, AirlineData> getAirlines() {
        return airlines;
    }

    public void setAirlines(Map<String, AirlineData> airlines) {
        this.airlines = airlines;
    }

    public Map<String, AirportData> getAirports() {
        return airports;
    }

    public void setAirports(Map<String, AirportData> airports) {
        this.airports = airports;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Proposal> getProposals() {
        return proposals;
    }

    public void setProposals(List<Proposal> proposals) {
        this.proposals = proposals;
    }

    /**
     * Linear scan using Proposal.equals that returns the first match or null. Because of it,
     * merging m proposals into n costs about n times m comparisons.
     */
    private Proposal getEqualsProposal(Proposal proposal) {
        Proposal returnProposalItem = null;
        for (Proposal proposalItem : proposals) {
            if (proposal.equals(proposalItem)) {
                returnProposalItem = proposalItem;
                break;
            }
        }
        return returnProposalItem;
    }

    public void mergeSearchData(final SearchData dataForMerge) {
        if (searchId == null && dataForMerge.getSearchId() != null) {
            searchId = dataForMerge.getSearchId();
        }
        // Airports, and airlines below, are only merged when the incoming batch also carries a
        // gate map. Without one, isTrustedSearchData on it would be false anyway.
        if (dataForMerge.getAirports() != null && dataForMerge.getGatesInfo() != null) {
            mergeAirports(dataForMerge.getAirports(), dataForMerge.isTrustedSearchData());
        }
        if (dataForMerge.getAirlines() != null && dataForMerge.getGatesInfo() != null) {
            mergeAirlines(dataForMerge.getAirlines(), dataForMerge.isTrustedSearchData());
        }
        if (dataForMerge.getAirlineRules() != null) {
            airlineRules.putAll(dataForMerge.getAirlineRules());
        }
        if (dataForMerge.getGatesInfo() != null) {
            gatesInfo.putAll(dataForMerge.getGatesInfo());
        }
        // Segments are taken from a non-empty incoming list when none are held yet, or when the
        // batch is trusted. An untrusted batch never replaces existing segments.
        if (dataForMerge.getSegments() != null && !dataForMerge.getSegments().isEmpty() && (segments == null || dataForMerge.isTrustedSearchData())) {
            segments = dataForMerge.getSegments();
        }
        if (dataForMerge.getProposals() != null) {
            mergeProposals(dataForMerge.getProposals(), dataForMerge.isTrustedSearchData());
        }
        if (dataForMerge.getCreditPartner() != null) {
            creditPartner = dataForMerge.getCreditPartner();
        }
        if (searchCompletionTime == 0) {
            searchCompletionTime = dataForMerge.getSearchCompletionTime();
        }
        // Runs last so the flag reflects whatever segments were chosen above.
        computeIsComplexSearch();
    }

    /**
     * New proposals are appended by reference. For a duplicate, the first trusted copy overwrites
     * its data once, incoming terms replace entries with the same key, and flight baggage is
     * narrowed.
     */
    private void mergeProposals(List<Proposal> proposals, boolean isTrustedProposals) {
        Proposal dublicateProposal;
        for (Proposal proposal : proposals) {
            if ((dublicateProposal = getEqualsProposal(proposal)) == null) {
                this.proposals.add(proposal);
            } else {
                if (isTrustedProposals && !dublicateProposal.isTrusted()) {
                    dublicateProposal.setTrustedProposalData(proposal);
                    dublicateProposal.setTrusted(true);
                }
                dublicateProposal.getTerms().putAll(proposal.getTerms());
                mergeProposalFlights(dublicateProposal, proposal);
            }
        }
    }

    /**
     * Every flight of the held proposal is compared against every flight of the incoming one, not
     * pairwise by position. Its rules are rebuilt from its own baggage and handbag strings on each
     * call, then reduced to the most restrictive seen.
     */
    private void mergeProposalFlights(Proposal dublicateProposal, Proposal proposal) {
        for (Flight flightFromDublicate : dublicateProposal.getAllFlights()) {
            AirlineRules minimalAirlineRules = AirlineRulesParser.parseBaggageData(new AirlineRules(flightFromDublicate.getBaggage(), flightFromDublicate.getHandbags(), flightFromDublicate.isRelative()));
            for (Flight flightFromProposal: proposal.getAllFlights()) {
                AirlineRules airlinesFromProposal = AirlineRulesParser.parseBaggageData(new AirlineRules(flightFromProposal.getBaggage(), flightFromProposal.getHandbags(), flightFromProposal.isRelative()));
                mergeAirlineRules(minimalAirlineRules, airlinesFromProposal);
            }
            flightFromDublicate.setAirlineRules(minimalAirlineRules);
        }
    }

    /**
     * Included flags can only be downgraded to false, never raised back to true. Weight is
     * compared as bags alone for relative rules, otherwise as bags plus handbags.
     */
    private void mergeAirlineRules(AirlineRules minimalAirlineRules, AirlineRules airlinesForCompare) {
        if (airlinesForCompare.hasBaggageInfo() && airlinesForCompare.isBaggageIncluded() != null && !airlinesForCompare.isBaggageIncluded()) {
            minimalAirlineRules.setBaggageIncluded(false);
        }
        if (airlinesForCompare.hasHandbagsInfo() && airlinesForCompare.isHandbagsIncluded() != null && !airlinesForCompare.isHandbagsIncluded()) {
            minimalAirlineRules.setHandbagsIncluded(false);
        }
        if (airlinesForCompare.hasBaggageInfo()|| airlinesForCompare.hasHandbagsInfo()) {
            // Example: held rules of 23 kg bags and 10 kg handbags, not relative, give 33.
            // Compared rules that are relative with 20 kg bags give 20. Since 20 is below 33,
            // every weight, count, text and relative field is copied over.
            int minimalMaxKg = minimalAirlineRules.isRelative() ? minimalAirlineRules.getMaxBagsKg() : minimalAirlineRules.getMaxBagsKg() + minimalAirlineRules.getMaxHandbagsKg();
            int compareMaxKg = airlinesForCompare.isRelative() ? airlinesForCompare.getMaxBagsKg() : airlinesForCompare.getMaxBagsKg() + airlinesForCompare.getMaxHandbagsKg();
            // A compared total of 0 is treated as unknown and never replaces the held limits.
            if (compareMaxKg != 0 && compareMaxKg < minimalMaxKg) {
                minimalAirlineRules.setMaxBagsKg(airlinesForCompare.getMaxBagsKg());
                minimalAirlineRules.setMaxBags(airlinesForCompare.getMaxBags());
                minimalAirlineRules.setBaggage(airlinesForCompare.getBaggage());
                minimalAirlineRules.setMaxHandbagsKg(airlinesForCompare.getMaxHandbagsKg());
                minimalAirlineRules.setMaxHandbags(airlinesForCompare.getMaxHandbags());
                minimalAirlineRules.setHandbags(airlinesForCompare.getHandbags());
                minimalAirlineRules.setRelative(airlinesForCompare.isRelative());
            }
        }
    }

    /**
     * Trusted data overwrites existing entries, while untrusted data only adds missing codes. With
     * "SU" already held, an untrusted "SU" is ignored and an untrusted "S7" is added.
     */
    private void mergeAirlines(Map<String, AirlineData> airlines, boolean isTrustedAirlines) {
        for (String marketingCompanyCode : airlines.keySet()) {
            if (this.airlines.containsKey(marketingCompanyCode) && isTrustedAirlines) {
                this.airlines.put(marketingCompanyCode, airlines.get(marketingCompanyCode));
            } else if (!this.airlines.containsKey(marketingCompanyCode)) {
                this.airlines.put(marketingCompanyCode, airlines.get(marketingCompanyCode));
            }
        }
    }

    /**
     * Follows the same rule as mergeAirlines, keyed by airport code.
     */
    private void mergeAirports(Map<String, AirportData> airports, boolean isTrustedAirports) {
        for (String airportCode : airports.keySet()) {
            if (this.airports.containsKey(airportCode) && isTrustedAirports) {
                this.airports.put(airportCode, airports.get(airportCode));
            } else if (!this.airports.containsKey(airportCode)) {
                this.airports.put(airportCode, airports.get(airportCode));
            }
        }
    }
 
    private boolean isTrustedSearchData() {
        // Only the first entry in the map's iteration order is checked, so a batch whose gates
        // disagree on trust is judged by whichever comes first. A null or empty map counts as
        // untrusted.
        return gatesInfo != null && !gatesInfo.isEmpty() && gatesInfo.entrySet().iterator().next().getValue().isTrusted();
    }

    /**
     * Returns null for an unknown gate id.
     */
    public GateData getGateById(String gateId) {
        return gatesInfo.containsKey(gateId) ? gatesInfo.get(gateId) : null;
    }

    public Map<String, Double> getCurrencies() {
        return currencies;
    }

    public void setCurrencies(Map<String, Double> currencies) {
        this.currencies = currencies;
    }

    public List<ResultsSegment> getSegments() {
        return segments;
    }

    public void setSegments(List<ResultsSegment> segments) {
        this.segments = segments;
    }

    public boolean isComplexSearch() {
        return this.isComplexSearch;
    }

    public Integer getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(Integer minPrice) {
        this.minPrice = minPrice;
    }

    public Integer getMinPriceWithoutMagic() {
        return minPriceWithoutMagic;
    }

    public void setMinPriceWithoutMagic(Integer minPriceWithoutMagic) {
        this.minPriceWithoutMagic = minPriceWithoutMagic;
    }

    private void computeIsComplexSearch() {
        // A null segments list leaves the previous flag untouched.
        if (segments != null) {
            if (segments.size() > 2) {
                isComplexSearch = true;
            } else if (segments.size() == 1) {
                isComplexSearch = false;
            } else if (!segments.get(0).getOrigin().equals(segments.get(1).getDestination()) || !segments.get(0).getDestination().equals(segments.get(1).getOrigin())) {
                isComplexSearch = true;
            } else {
                isComplexSearch = false;
            }
        }
    }

    /**
     * Computed on the first call and cached. The strict less-than keeps the earliest proposal
     * among equal prices. An empty list leaves the cache null, so the scan repeats on later calls.
     */
    public Proposal getCheapestProposal() {
        if (cheapestTicket == null) {
            long minPriceValue = Long.MAX_VALUE;
            for (Proposal ticket : proposals) {
                if (ticket.getBestPrice() < minPriceValue) {
                    cheapestTicket = ticket;
                    minPriceValue = ticket.getBestPrice();
                }
            }
        }
        return cheapestTicket;
    }

    /**
     * Гейты и новые предложения добавляются копиями, а не ссылками на объекты dataForMerge.
    **/
    public void mergeMagicFareWithGatesCopy(final SearchData dataForMerge) {
        // Unlike mergeSearchData, there is no trust check here: incoming airports, airlines and
        // rules overwrite keys already held, and segments are only taken when none are held.
        if (searchId == null && dataForMerge.getSearchId() != null) {
            searchId = dataForMerge.getSearchId();
        }
        if (dataForMerge.getAirports() != null) {
            airports.putAll(dataForMerge.getAirports());
        }
        if (dataForMerge.getAirlines() != null) {
            airlines.putAll(dataForMerge.getAirlines());
        }
        if (dataForMerge.getAirlineRules() != null) {
            airlineRules.putAll(dataForMerge.getAirlineRules());
        }
        if (dataForMerge.getGatesInfo() != null) {
            for (Map.Entry<String, GateData> gateInfoEntry : dataForMerge.getGatesInfo().entrySet()) {
                gatesInfo.put(gateInfoEntry.getKey(), new GateData(gateInfoEntry.getValue()));
            }
        }
        if (dataForMerge.getSegments() != null && !dataForMerge.getSegments().isEmpty() && segments == null) {
            segments = dataForMerge.getSegments();
        }
        if (dataForMerge.getProposals() != null) {
            for (Proposal proposal : dataForMerge.getProposals()) {
                Proposal proposalDublicate = getEqualsProposal(proposal);
                // Duplicates only gain terms, while their flights, trust and price stay as they
                // are. New proposals are added as copies whose old price is set to the incoming
                // best price.
                if (proposalDublicate != null) {
                    proposalDublicate.getTerms().putAll(new HashMap<>(proposal.getTerms()));
                } else {
                    Proposal proposalCopy = new Proposal(proposal);
                    proposalCopy.setOldPrice(proposal.getBestPrice());
                    proposals.add(proposalCopy);
                }
            }
            // The credit partner, completion time and complex-search flag are updated only when
            // the incoming batch has a proposal list.
            if (dataForMerge.getCreditPartner() != null) {
                creditPartner = dataForMerge.getCreditPartner();
            }
            if (searchCompletionTime == 0) {
                searchCompletionTime = dataForMerge.getSearchCompletionTime();
            }
            computeIsComplexSearch();
        }
    }

    public void setMagicFareMinPrice(Integer magicFareMinPrice) {
        this.magicFareMinPrice = magicFareMinPrice;
    }

    /**
     * Linear search that returns the first proposal whose mail hash equals the given string, or
     * null when none matches.
     */
    public Proposal getProposalByMailUrlHash(String proposalSignFromMail) {
        for (Proposal p : proposals) {
            if (p.getProposalHashFromMail().equals(proposalSignFromMail)) {
                return p;
            }
        }
        return null;
    }

    public long getSearchCompletionTime() {
        return searchCompletionTime;
    }

    public void setSearchCompletionTime(long searchCompletionTime) {
        this.searchCompletionTime = searchCompletionTime;
    }

    public CreditPartner getCreditPartner() {
        return creditPartner;
    }

    public void setCreditPartner(CreditPartner creditPartner) {
        this.creditPartner = creditPartner;
    }

    public void setAirlineRules(Map<String, AirlineRules> airlineRules) {
        this.airlineRules = airlineRules;
    }

    public Map<String, AirlineRules> getAirlineRules() {
        return airlineRules;
    }
}
