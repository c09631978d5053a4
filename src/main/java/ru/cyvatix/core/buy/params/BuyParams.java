/*
 * Holds the search id, the order URL and a daily uniqueness flag for a buy request. It also
 * derives the URL encoded marker from the user's stored marker and the search source. The same
 * values feed both the Retrofit call and generateUrl.
 */
package ru.cyvatix.core.buy.params;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ru.cyvatix.core.http.api.ApiParams;
import ru.cyvatix.core.identification.UserIdentificationPrefs;
import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.core.utils.CoreDefined;

public class BuyParams extends ApiParams {

    public static final int NOT_UNIQUE_GATE_TODAY = 0;
    public static final int UNIQUE_GATE_TODAY = 1;

    private String searchId;
    private String orderUrl;
    private int unique;

    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    /**
     * Each placeholder is replaced wherever it occurs in the template. searchId and orderUrl must
     * be set first, because replace rejects a null value. After setUniqueness(true), <Unique>
     * becomes 1.
     */
    public String generateUrl(SearchParams searchParams) {
        return CoreDefined.getBuyingReferenceTemplateUrl()
                .replace("<SearchId>", searchId)
                .replace("<OrderURL>", orderUrl)
                .replace("<Marker>", getUrlEncodedMarkerWithSource(searchParams))
                .replace("<Unique>", String.valueOf(unique));
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public int getUnique() {
        return unique;
    }

    /**
     * The marker is encoded once here, which is why BuyService takes it as already encoded; if
     * UTF-8 encoding fails, the result is an empty string.
     */
    public String getUrlEncodedMarkerWithSource(SearchParams searchParams) {
        String urlEncodedMarker = "";
        try {
            final String markerWithSource = new UserIdentificationPrefs(searchParams.getContext()).getMarkerWithSource(searchParams.getSource());
            urlEncodedMarker = URLEncoder.encode(markerWithSource, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            /* NOP */
        }
        return urlEncodedMarker;
    }

    public void setUniqueness(boolean isUnique) {
        if (isUnique) {
            unique = UNIQUE_GATE_TODAY;
        } else {
            unique = NOT_UNIQUE_GATE_TODAY;
        }
    }
}
