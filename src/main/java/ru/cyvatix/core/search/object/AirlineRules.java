/*
 * Holds an airline's baggage and hand-luggage rules, which combine free-text baggage and handbags
 * descriptions and a relative flag with numeric limits and included flags set through setters.
 * Only baggage, handbags and relative carry @Expose, so a Gson instance built to honour @Expose
 * reads and writes just those three.
 */
package ru.cyvatix.core.search.object;

import com.google.gson.annotations.Expose;

public class AirlineRules {
	@Expose
	private String  baggage;
	@Expose
	private String  handbags;
	@Expose
	private boolean relative;
	/**
	 * The four limits default to 0 until a setter runs; nothing here derives them from the baggage
	 * text.
	 */
	private int maxBags;
	private int maxBagsKg;
	private int maxHandbags;
	private int maxHandbagsKg;
	/**
	 * These are boxed so null can mean not yet known, unlike the primitive limits.
	 */
	private Boolean baggageIncluded;
	private Boolean handbagsIncluded;

	/**
	 * Returns false for both null and empty text, so callers can skip absent rules.
	 */
	public boolean hasBaggageInfo() {
		return baggage != null && !baggage.isEmpty();
	}

	public boolean hasHandbagsInfo() {
		return handbags != null && !handbags.isEmpty();
	}

	public int getMaxHandbagsKg() {
		return maxHandbagsKg;
	}

	public int getMaxBagsKg() {
		return maxBagsKg;
	}

	public int getMaxHandbags() {
		return maxHandbags;
	}

	public int getMaxBags() {
		return maxBags;
	}

	public boolean isRelative() {
		return relative;
	}

	public void setMaxHandbagsKg(int maxHandbagsKg) {
		this.maxHandbagsKg = maxHandbagsKg;
	}

	public void setMaxBagsKg(int maxBagsKg) {
		this.maxBagsKg = maxBagsKg;
	}

	public void setMaxHandbags(int maxHandbags) {
		this.maxHandbags = maxHandbags;
	}

	public void setMaxBags(int maxBags) {
		this.maxBags = maxBags;
	}

	public AirlineRules() {
	}

	/**
	 * Passing null for relative throws NullPointerException when it is unboxed into the primitive
	 * field.
	 */
	public AirlineRules(String baggage, String handbags, Boolean relative) {
		this.baggage = baggage;
		this.handbags = handbags;
		this.relative = relative;
	}

	public String getBaggage() {
		return baggage;
	}

	public String getHandbags() {
		return handbags;
	}

	public Boolean isBaggageIncluded() {
		return baggageIncluded;
	}

	public void setBaggageIncluded(Boolean baggageIncluded) {
		this.baggageIncluded = baggageIncluded;
	}

	public Boolean isHandbagsIncluded() {
		return handbagsIncluded;
	}

	public void setHandbagsIncluded(Boolean handbagsIncluded) {
		this.handbagsIncluded = handbagsIncluded;
	}

	public void setBaggage(String baggage) {
		this.baggage = baggage;
	}

	public void setHandbags(String handbags) {
		this.handbags = handbags;
	}

	public void setRelative(boolean relative) {
		this.relative = relative;
	}
}
