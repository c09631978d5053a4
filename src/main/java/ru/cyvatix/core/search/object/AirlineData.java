package ru.cyvatix.core.search.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AirlineData {

	@SerializedName("alliance_name")
	@Expose
	private String allianceName;
	/**
	 * Kept as the raw JSON string; the getter converts it on each call.
	 */
	@SerializedName("average_rate")
	@Expose
	private String averageRate;
	@Expose
	private String id;
	@Expose
	private String name;
	@Expose
	private boolean lowcost;

	/**
	 * 
	 * @return The allianceName
	 */
	public String getAllianceName() {
		return allianceName;
	}

	/**
	 * 
	 * @param allianceName
	 *            The alliance_name
	 */
	public void setAllianceName(String allianceName) {
		this.allianceName = allianceName;
	}

	/**
	 * 
	 * @return The averageRate
	 */
	public Double getAverageRate() {
		// Null or empty string yields 0.0; any other non-numeric text makes parseDouble throw
		// NumberFormatException.
		Double r = 0.0;
		
		if (averageRate != null && averageRate.length() != 0)
			r = Double.parseDouble(averageRate);
		return r;
	}

	/**
	 * 
	 * @param averageRate
	 *            The average_rate
	 */
	public void setAverageRate(Double averageRate) {
		// Takes a Double, so passing null throws when auto-unboxed for toString.
		this.averageRate = Double.toString(averageRate);
	}

	/**
	 * 
	 * @return The id
	 */
	public Integer getId() {
		// Null or empty id yields 0, so 0 cannot be told apart from a missing id; "12a" throws
		// NumberFormatException.
		Integer r = 0;
		
		if (id != null && id.length() != 0)
			r = Integer.parseInt(id);
		return r;
	}

	/**
	 * 
	 * @param id
	 *            The id
	 */
	public void setId(Integer id) {
		this.id = Integer.toString(id);
	}

	/**
	 * 
	 * @return The name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @param name
	 *            The name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 
	 * @return The lowcost
	 */
	public boolean isLowcost() {
		return lowcost;
	}

	/**
	 * 
	 * @param lowcost
	 *            The lowcost
	 */
	public void setLowcost(boolean lowcost) {
		this.lowcost = lowcost;
	}
}
