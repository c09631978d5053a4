package ru.cyvatix.core.search.parsing;

import android.util.Pair;

import ru.cyvatix.core.search.object.AirlineRules;

/**
 * Parses baggage data from AirlineRules
 */
public class AirlineRulesParser {
    public static final String FALSE = "false";
    public static final String SPLIT_TAG = "PC";

    /**
     * Mutates and returns the same instance.
     */
    public static AirlineRules parseBaggageData(AirlineRules airlineRules){
        if(FALSE.equals(airlineRules.getBaggage())){
            airlineRules.setBaggageIncluded(false);
        } else {
            Pair<Integer, Integer> parsedBags = parseBaggageValues(airlineRules.getBaggage());
            if(parsedBags.first != null) airlineRules.setMaxBagsKg(parsedBags.first);
            if(parsedBags.second != null) airlineRules.setMaxBags(parsedBags.second);
        }
        if(FALSE.equals(airlineRules.getHandbags())){
            airlineRules.setHandbagsIncluded(false);
        } else {
            Pair<Integer, Integer> parsedBags = parseBaggageValues(airlineRules.getHandbags());
            if(parsedBags.first != null) airlineRules.setMaxHandbagsKg(parsedBags.first);
            if(parsedBags.second != null) airlineRules.setMaxHandbags(parsedBags.second);
        }

        return airlineRules;
    }

    /**
     * Checks passed string and parses integer values from it
     * Checked string format:
     * 2 12PC 1PC
     *
     * @param baggageData - string with baggage data
     * @return pair with integer 0 is kg at index 0 and amount of bags at index 1,values could be equal 0 if string doesn't match
     */
    private static Pair<Integer, Integer> parseBaggageValues(String baggageData) {
        Integer weight = 0;
        Integer amount = 0;
        if (baggageData == null) return new Pair<>(weight, amount);
        if(isPositiveNumber(baggageData)){
            weight = Integer.parseInt(baggageData);
        } else {
            String[] values = baggageData.split(SPLIT_TAG);
            if (values.length > 0 && isPositiveNumber(values[0])) {
                amount = Integer.parseInt(values[0]);
            }

            if (values.length > 1 && isPositiveNumber(values[1])) {
                weight = Integer.parseInt(values[1]);
            }
        }
        return new Pair<>(weight, amount);
    }

    /**
     * Zero counts as not positive, so "0" is treated like unparsable text.
     */
    private static boolean isPositiveNumber(String target) {
        try {
            int parsed = Integer.parseInt(target);
            return parsed > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
