/*
 * Holds the buy-request inputs and fills them into a URL template: searchId, orderUrl, an encoded
 * user marker and a 0 or 1 uniqueness flag replace their placeholders.
 */
package ru.cyvatix.core.legacy.buy.params;

import java.net.URLEncoder;

import ru.cyvatix.core.http.api.ApiParams;
import ru.cyvatix.core.identification.UserIdentificationPrefs;
import ru.cyvatix.core.legacy.search.params.OldSearchParams;
import ru.cyvatix.core.utils.CoreDefined;

@Deprecated
public class OldBuyParams extends ApiParams {

    public static final int NOT_UNIQUE_GATE_TODAY = 0;
    public static final int UNIQUE_GATE_TODAY = 1;
    private String searchId;
    private String orderUrl;
    /**
     * Starts at 0, NOT_UNIQUE_GATE_TODAY, until setUniqueness(true) is called.
     */
    private int uniqueness;

    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public String generateUrl(OldSearchParams searchParams) {
        String urlTemplate = CoreDefined.getBuyingReferenceTemplateUrl();
        // searchId and orderUrl must be set first, because String.replace throws
        // NullPointerException on a null replacement; each placeholder is replaced at every place
        // it occurs.
        return urlTemplate.replace("<SearchId>", searchId)
                .replace("<OrderURL>", orderUrl)
                .replace("<Marker>", encodeMarker(searchParams))
                .replace("<Unique>", String.valueOf(uniqueness));
    }

    private String encodeMarker(OldSearchParams searchParams) {
        // The marker comes from the user prefs for this context, is chosen by the search's source,
        // and is URL-encoded before it goes into the query.
        return URLEncoder.encode(new UserIdentificationPrefs(getContext()).getMarkerWithSource(searchParams.getSource()));
    }

    public void setUniqueness(boolean unique) {
        if (unique) {
            uniqueness = UNIQUE_GATE_TODAY;
        } else {
            uniqueness = NOT_UNIQUE_GATE_TODAY;
        }
    }
}
