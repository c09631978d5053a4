/*
 * Fetches buy data with one blocking HTTP GET and turns the JSON reply into a BuyData. getBuyData
 * builds the URL from both params, sends it with Accept and Client-Device-Info headers, reads the
 * body and closes the client, then parseBuyData either returns a usable BuyData or throws
 * ApiException. The client is held in a field so that closeConnection, called from another thread,
 * can close a request that is still in progress.
 */
package ru.cyvatix.core.legacy.buy;

import com.google.gson.Gson;

import ru.cyvatix.core.buy.object.BuyData;
import ru.cyvatix.core.http.AsOkHttpClient;
import ru.cyvatix.core.http.HttpUtils;
import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.http.exception.ConnectionException;
import ru.cyvatix.core.legacy.buy.params.OldBuyParams;
import ru.cyvatix.core.legacy.search.params.OldSearchParams;
import ru.cyvatix.core.search.DeviceInfoHeaderBuilder;

@Deprecated
public class OldBuyApi {

    private static Gson gson = new Gson();
    private AsOkHttpClient httpClient;

    public BuyData getBuyData(OldBuyParams baseUrlParams, OldSearchParams searchParams)
            throws ApiException, ConnectionException {
        String urlString = baseUrlParams.generateUrl(searchParams);

        httpClient = new AsOkHttpClient.Builder()
                .addHeader("Accept", HttpUtils.getInfoHeaderValue(baseUrlParams.getContext()))
                .addHeader("Client-Device-Info",
                        DeviceInfoHeaderBuilder.getDeviceInfo(baseUrlParams.getContext(), "click"))
                .url(urlString)
                .get()
                .build();

        httpClient.sendRequest();

        String responseBody = httpClient.getResponseBodyString();
        httpClient.close();

        return parseBuyData(responseBody);
    }

    private BuyData parseBuyData(String responseStr) throws ApiException {
        BuyData buyData;

        try {
            buyData = gson.fromJson(responseStr, BuyData.class);
        } catch (Exception e) {
            // Malformed JSON is wrapped, so callers only ever see ApiException from parsing.
            throw new ApiException(e);
        }

        // Rejects a reply that parsed to null (Gson gives null for an empty body), carries a
        // non-empty error, or lacks a URL or a method.
        if (buyData == null
                || ((buyData.getError() != null && !buyData.getError().isEmpty()) ||
                    (buyData.getUrl() == null || buyData.getUrl().isEmpty() || buyData.getMethod() == null))) {
            throw new ApiException();
        }

        if (buyData.getError() != null && !buyData.getError().isEmpty()) {
            throw new ApiException();
        }

        return buyData;
    }

    public void closeConnection() {
        if (httpClient != null) httpClient.close();
    }
}
