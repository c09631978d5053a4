package ru.cyvatix.core.search.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One gate's price of a proposal, in the default currency, and the id of its order URL.
 */
public class Terms {
    @Expose
    @SerializedName("unified_price")
    private Long unifiedPrice;
    /**
     * An id of the order URL, not a URL; boxed, so it stays null when absent.
     */
    @Expose
    private Integer url;

    public Long getUnifiedPrice() {
        return unifiedPrice;
    }

    public Integer getUrl() {
        return url;
    }
}
