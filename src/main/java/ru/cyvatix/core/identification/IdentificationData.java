/*
 * Carries a referrer, an API token and an optional sub-referrer. There are no setters, so all
 * three are fixed after construction. With the two-argument constructor, subReferrer stays null,
 * and saveIdentificationData then keeps the stored sub-referrer.
 */
package ru.cyvatix.core.identification;

public class IdentificationData {

    private final String referrer;
    private final String apiToken;
    private String subReferrer;

    public IdentificationData(String referrer, String apiToken) {
        this.referrer = referrer;
        this.apiToken = apiToken;
    }

    /**
     * The token moves to third place here, unlike the two-argument form where it comes second.
     */
    public IdentificationData(String referrer, String subReferrer, String apiToken) {
        this.referrer = referrer;
        this.apiToken = apiToken;
        this.subReferrer = subReferrer;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getApiToken() {
        return apiToken;
    }

    public String getSubReferrer() {
        return subReferrer;
    }
}
