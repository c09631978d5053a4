/*
 * Cleans a freshly loaded SearchData in place and fills in derived fields, returning the same
 * object; null input yields null. Invalid proposals go first, then terms whose gate id has no
 * gate, then proposals left with no terms. Only after that are minimum prices computed, so prices
 * come only from surviving terms. Next every airport and carrier code used by a flight gets an
 * entry, and airports get empty-string defaults. Last, each proposal gets its validating carrier,
 * per-flight airline rules and sign.
 */
package ru.cyvatix.core.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import ru.cyvatix.core.search.object.AirlineRules;
import ru.cyvatix.core.search.object.AirportData;
import ru.cyvatix.core.search.object.Flight;
import ru.cyvatix.core.search.object.GateData;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;

public class SearchDataValidator {

    public SearchData validateAndFixSearchData(SearchData searchData) {
        if (searchData != null) {
            // Order matters: removeUnknownGates can empty a proposal's terms, so
            // removeProposalsWithoutTerms must follow it. Both must precede calculateMinPrices, or
            // an empty proposal would set its best price to Long.MAX_VALUE. addMissingAirports
            // must run before fillAirportDefaults so its null placeholders get replaced.
            removeIncorrectProposals(searchData);
            linkGateIds(searchData);
            removeUnknownGates(searchData);
            removeProposalsWithoutTerms(searchData);
            calculateMinPrices(searchData);
            addMissingAirports(searchData);
            fillAirportDefaults(searchData);
            addMissingAirlines(searchData);
            assignValidatingCarriers(searchData);
            applyAirlineRules(searchData);
            createSignsFromEmail(searchData);
            return searchData;
        } else {
            return null;
        }
    }

    private void linkGateIds(SearchData searchData) {
        for (Map.Entry<String, GateData> gateDataEntry : searchData.getGatesInfo().entrySet()) {
            // Each GateData gets its own map key as its id, which is the same string used as a
            // term key in proposals.
            gateDataEntry.getValue().setId(gateDataEntry.getKey());
        }
    }

    private void removeIncorrectProposals(SearchData searchData) {
        ListIterator<Proposal> proposalListIterator = searchData.getProposals().listIterator();
        while (proposalListIterator.hasNext()) {
            if (!proposalListIterator.next().isCorrect()) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the list.
                proposalListIterator.remove();
            }
        }
    }

    // The validating carrier is the operating carrier with the longest total flight duration
    private void assignValidatingCarriers(SearchData searchData) {
        // Reused for each proposal and cleared at the start, so sums never leak from one proposal
        // to the next.
        Map<String, Integer> duration = new HashMap<>();
        for (Proposal proposal : searchData.getProposals()) {
            duration.clear();
            for (Flight flight : proposal.getAllFlights()) {
                // Sums duration per operating carrier. For flights A 120, A 60 and B 150, the sums
                // are A 180 and B 150, so A is chosen.
                if (duration.get(flight.getOperatingCarrier()) != null) {
                    duration.put(flight.getOperatingCarrier(), duration.get(flight.getOperatingCarrier())
                            + flight.getDuration());
                } else {
                    duration.put(flight.getOperatingCarrier(), flight.getDuration());
                }
            }
            int max = 0;
            String res = "";
            for (String key : duration.keySet()) {
                // Strict > means a tie goes to whichever carrier the HashMap yields first, and
                // with no flights or only zero durations the carrier stays "".
                if (duration.get(key) > max) {
                    max = duration.get(key);
                    res = key;
                }
            }
            proposal.setValidatingCarrier(res);
        }
    }

    private void addMissingAirlines(SearchData searchData) {
        for (Proposal proposal : searchData.getProposals()) {
            for (Flight flight : proposal.getAllFlights()) {
                // Carriers missing from the map get a null value; existing entries are left
                // untouched.
                if (!searchData.getAirlines().keySet().contains(flight.getOperatingCarrier())) {
                    searchData.getAirlines().put(flight.getOperatingCarrier(), null);
                }
            }
        }
    }

    private void addMissingAirports(SearchData searchData) {
        for (Proposal proposal : searchData.getProposals()) {
            for (Flight flight : proposal.getAllFlights()) {
                // Departure and arrival codes missing from the map get a null value, which
                // fillAirportDefaults later replaces.
                if (!searchData.getAirports().keySet().contains(flight.getDeparture())) {
                    searchData.getAirports().put(flight.getDeparture(), null);
                }
                if (!searchData.getAirports().keySet().contains(flight.getArrival())) {
                    searchData.getAirports().put(flight.getArrival(), null);
                }
            }
        }
    }

    private void applyAirlineRules(SearchData searchData) {
        for (Proposal proposal : searchData.getProposals()) {
            for (Flight flight : proposal.getAllFlights()) {
                // If the flight already has rules with baggage info, only the four handbag fields
                // are copied from the carrier's rules so its baggage data stays. Otherwise the
                // carrier's rules object from the map is passed to setAirlineRules.
                boolean airlineRulesWasSet = flight.getAirlineRules() != null && flight.getAirlineRules().hasBaggageInfo();
                if (searchData.getAirlineRules() != null &&
                        flight.getOperatingCarrier() != null &&
                        searchData.getAirlineRules().get(flight.getOperatingCarrier()) != null) {
                    AirlineRules airlineRules = searchData.getAirlineRules().get(flight.getOperatingCarrier());
                    if (!airlineRulesWasSet) {
                        flight.setAirlineRules(airlineRules);
                    } else {
                        flight.getAirlineRules().setHandbags(airlineRules.getHandbags());
                        flight.getAirlineRules().setMaxHandbags(airlineRules.getMaxHandbags());
                        flight.getAirlineRules().setMaxHandbagsKg(airlineRules.getMaxHandbagsKg());
                        flight.getAirlineRules().setHandbagsIncluded(airlineRules.isHandbagsIncluded());
                    }
                }
            }
        }
    }

    // Terms with negative gate ids are magic fares
    private void calculateMinPrices(SearchData searchData) {
        // Term keys are gate ids that must parse as integers, or parseInt throws
        // NumberFormatException. Negative ids feed minMagicPrice and non-negative ones feed
        // minPriceWithoutMagic, while every term feeds the overall minimum.
        Long minPrice = Long.MAX_VALUE;
        Long minPriceWithoutMagic = Long.MAX_VALUE;
        Integer minMagicPrice = Integer.MAX_VALUE;

        for (Proposal proposal : searchData.getProposals()) {
            Long min = Long.MAX_VALUE;
            for (String key : proposal.getTerms().keySet()) {
                min = Math.min(min, proposal.getTerms().get(key).getUnifiedPrice());
                if (Integer.parseInt(key) >= 0) {
                    minPriceWithoutMagic = Math.min(minPriceWithoutMagic, proposal.getTerms().get(key).getUnifiedPrice());
                }
                if (Integer.parseInt(key) < 0) {
                    minMagicPrice = Math.min(minMagicPrice, proposal.getTerms().get(key).getUnifiedPrice().intValue());
                }
            }
            // A proposal's best price and totalWithFilters both start as the cheapest of its
            // terms, for example 900 for terms priced 900 and 1200.
            proposal.setBestPrice(min);
            proposal.setTotalWithFilters(min);
            minPrice = Math.min(min, minPrice);
        }

        // With no proposals the overall minimum stays Long.MAX_VALUE, whose intValue() is -1, and
        // the same holds when no term has a non-negative key. With no negative keys the magic
        // minimum stays Integer.MAX_VALUE.
        searchData.setMinPrice(minPrice.intValue());
        searchData.setMinPriceWithoutMagic(minPriceWithoutMagic.intValue());
        searchData.setMagicFareMinPrice(minMagicPrice);
    }

    /**
     * Returns the same overall minimum as calculateMinPrices without changing anything, and looks
     * at every term regardless of its key. No proposals gives -1, and a proposal with no terms
     * contributes Long.MAX_VALUE.
     */
    public int getMinPriceForSearchData(SearchData searchData) {
        Long minPrice = Long.MAX_VALUE;
        for (Proposal proposal : searchData.getProposals()) {
            Long min = Long.MAX_VALUE;
            for (String key : proposal.getTerms().keySet()) {
                min = Math.min(min, proposal.getTerms().get(key).getUnifiedPrice());
            }
            minPrice = Math.min(min, minPrice);
        }
        return minPrice.intValue();
    }

    private void createSignsFromEmail(SearchData searchData) {
        for (Proposal proposal : searchData.getProposals()) {
            proposal.createSignFromEmail();
        }
    }

    private void removeUnknownGates(SearchData searchData) {
        for (Proposal proposal : searchData.getProposals()) {
            // Ids are collected first and removed afterwards, since removing from a standard map
            // while iterating its keySet throws ConcurrentModificationException.
            List<String> gatesIdsToRemove = new ArrayList<>();
            for (String gateId : proposal.getTerms().keySet()) {
                if (searchData.getGateById(gateId) == null) {
                    gatesIdsToRemove.add(gateId);
                }
            }

            for (String gateId : gatesIdsToRemove) {
                proposal.getTerms().remove(gateId);
            }
        }
    }

    private void removeProposalsWithoutTerms(SearchData searchData) {
        List<Proposal> proposalsToRemove = new ArrayList<>();
        for (Proposal proposal : searchData.getProposals()) {
            if (proposal.getTerms().size() == 0) {
                proposalsToRemove.add(proposal);
            }
        }
        // Same collect-then-remove pattern, for the same reason, applied to the proposals list.
        searchData.getProposals().removeAll(proposalsToRemove);
    }

    private void fillAirportDefaults(SearchData searchData) {
        for (String airportKey : searchData.getAirports().keySet()) {
            AirportData airportData = searchData.getAirports().get(airportKey);

            // Placeholders get a new AirportData with empty city, country and name; put on an
            // existing key does not change the set of keys being iterated.
            if (airportData == null) {
                airportData = new AirportData();
                airportData.setCity("");
                airportData.setCountry("");
                airportData.setName("");
                searchData.getAirports().put(airportKey, airportData);
                airportData = searchData.getAirports().get(airportKey);
            }

            // Existing entries with null fields are also normalized, so after this pass no airport
            // field is null.
            if (airportData.getCity() == null) airportData.setCity("");
            if (airportData.getCountry() == null) airportData.setCountry("");
            if (airportData.getName() == null) airportData.setName("");
        }
    }
}
