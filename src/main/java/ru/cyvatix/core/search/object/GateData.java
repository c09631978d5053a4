/*
 * Describes a booking gate as read by Gson: label, rating, mobile-version flag, payment methods,
 * currency code and trusted flag. Its id lacks @Expose and is set through setId. Identity rests on
 * that id alone, and the copy constructor duplicates a gate without sharing its payment list.
 */
package ru.cyvatix.core.search.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GateData {
	/**
	 * The id is not exposed, so under an expose-only Gson it stays null until setId is called, and
	 * equals and hashCode depend on it.
	 */
	private String id;
	@Expose
	private String label;
	@Expose
	private Integer rates;
	@Expose
	@SerializedName("mobile_version")
	private boolean mobileVersion = false;
	@Expose
	@SerializedName("payment_methods")
	private List<String> paymentMethods;
	@Expose
	private String currency_code;
	@Expose
	@SerializedName("is_trusted")
	private boolean isTrusted = false;

	public GateData() {

	}

	/**
	 * Copy constructor; paymentMethods gets its own list.
	 */
	public GateData(GateData value) {
		id = value.id;
		label = value.label;
		currency_code = value.currency_code;
		mobileVersion = value.mobileVersion;
		// A null source list stays null here rather than becoming empty.
		if (value.paymentMethods != null)
			paymentMethods = new ArrayList<String>(value.paymentMethods);
		rates = value.rates;
		isTrusted = value.isTrusted;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getCurrencyCode() {
		return currency_code;
	}

	public void setCurrencyCode(String code) {
		this.currency_code = code;
	}

	public Integer getRates() {
		return rates;
	}

	public Boolean hasMobileVersion() {
		return mobileVersion;
	}

	/**
	 * The value is unboxed into a primitive, so null throws NullPointerException.
	 */
	public void setMobileVersion(Boolean mobileVersion) {
		this.mobileVersion = mobileVersion;
	}

	public List<String> getPaymentMethods() {
		return paymentMethods;
	}

	/**
	 * This stores the caller's list reference, unlike the copy constructor.
	 */
	public void setPaymentMethods(List<String> paymentMethods) {
		this.paymentMethods = paymentMethods;
	}
	
	public boolean isTrusted() {
		return isTrusted;
	}

	/**
	 * Compares by id only; hashCode follows it, so hash-based collections treat equal gates as
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		// Two gates whose ids are both null count as equal.
		return o instanceof GateData && Objects.equals(id, ((GateData) o).getId());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

}
