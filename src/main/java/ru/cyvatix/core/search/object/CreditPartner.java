package ru.cyvatix.core.search.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a credit partner read from JSON; all three fields are exposed.
 */
public class CreditPartner {
	@Expose
	private String name;
	@Expose
	private String host;
	/**
	 * Boxed, so null when max_price is missing from the JSON rather than 0.
	 */
	@Expose
	@SerializedName("max_price")
	private Integer maxPrice;

	/**
	 *
	 * @return The name
	 */
	public String getName() {
		return name;
	}

	/**
	 *
	 * @return The host
	 */
	public String getHost() {
		return host;
	}

	/**
	 *
	 * @return The maxPrice
	 */
	public Integer getMaxPrice() {
		return maxPrice;
	}

	/**
	 *
	 * @param name The name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 *
	 * @param host The host
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 *
	 * @param maxPrice The max_price
	 */
	public void setMaxPrice(Integer maxPrice) {
		this.maxPrice = maxPrice;
	}
}
