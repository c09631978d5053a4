/*
 * Runs the two network steps of a search through SearchService. loadSearchIdData sends the search
 * parameters and returns the search id data, and loadSearchDataParts then fetches result parts for
 * that id. Both turn an IOException into ConnectionException and treat any status other than 200
 * as a failure. On failure they first store the code as a string in SearchProposalsTask's last
 * status, then throw an exception. Result fetches map error codes to distinct exception types so
 * callers can tell a bad signature or an empty search from other errors.
 */
package ru.cyvatix.core.search;

import android.content.Context;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import okhttp3.Interceptor;

import retrofit2.Response;

import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.http.exception.ConnectionException;
import ru.cyvatix.core.http.exception.NoResultsFoundException;
import ru.cyvatix.core.http.exception.ServerException;
import ru.cyvatix.core.http.exception.WrongSignatureException;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.object.SearchIdData;
import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.core.search.searching.SearchProposalsTask;
import ru.cyvatix.core.utils.CoreDefined;

public class SearchDataLoader {

    /**
     * Both 404 and 400 from a result fetch mean no results were found.
     */
    private static final int[] noResultsCodes = new int[]{404, 400};

    /**
     * The host in the params picks the endpoint, and a non-200 status always ends in
     * ServerException with an empty message and the code, whatever the code is.
     */
    public SearchIdData loadSearchIdData(final SearchParams searchParams, Interceptor interceptor) throws ConnectionException, ServerException {

        SearchService service = SearchApi.getService(searchParams.getContext(), SearchApi.TYPE_SEARCH_ID, interceptor);
        Response<SearchIdData> response;

        try {
            if (CoreDefined.isJetradarHost(searchParams.getHost())) {
                response = service.getJetradarAndSdkSearchIdData(searchParams).execute();
            } else {
                response = service.getCyvatixSearchIdData(searchParams).execute();
            }
        } catch (IOException e) {
            throw new ConnectionException(e);
        }

        int code = response.code();
        if (!isSuccessCode(code)) {
            // The code is recorded before throwing so it is available even though the exception
            // propagates.
            SearchProposalsTask.setLastSearchStatusCode(String.valueOf(code));
            throw new ServerException("", code);
        }

        return response.body();
    }

    public List<SearchData> loadSearchDataParts(final Context context, Interceptor interceptor, final SearchIdData searchIdData) throws ServerException, WrongSignatureException, NoResultsFoundException, ConnectionException, ApiException {

        SearchService service = SearchApi.getService(context, SearchApi.TYPE_SEARCH_DATA, interceptor);
        Response<List<SearchData>> response;
        try {
            // A fresh random 8-letter lowercase string is sent with every fetch, so no two calls
            // send the same pair of arguments except by chance.
            response = service.getSearchResultsPart(searchIdData.getSearchId(), randomString(8)).execute();
        } catch (IOException e) {
            throw new ConnectionException(e);
        }

        int code = response.code();
        if (!isSuccessCode(code)) {
            SearchProposalsTask.setLastSearchStatusCode(String.valueOf(code));
            throwApiException(code, searchIdData.getSearchId());
        }

        return response.body();
    }

    /**
     * Maps codes in this order: 403 gives WrongSignatureException, 404 or 400 gives
     * NoResultsFoundException, and anything else, such as 500 or 204, gives ApiException.
     */
    private void throwApiException(final int code, final String searchId) throws WrongSignatureException, NoResultsFoundException, ApiException {
        if (isWrongSignatureCode(code)) {
            throw new WrongSignatureException(searchId, code);
        } else if (isNoResultsCode(code)) {
            throw new NoResultsFoundException(searchId, code);
        } else {
            throw new ApiException(searchId, code);
        }
    }

    private boolean isSuccessCode(final int code) {
        // Only exactly 200 counts as success; 201 or 204 take the error path.
        return code == 200;
    }

    private boolean isWrongSignatureCode(final int code) {
        return code == 403;
    }

    private boolean isNoResultsCode(final int code) {
        boolean isNoResultsCode = false;
        for (int errorCode : noResultsCodes) {
            if (code == errorCode) {
                isNoResultsCode = true;
                break;
            }
        }
        return isNoResultsCode;
    }

    /**
     * Each call makes a new Random and draws each character uniformly from 26 letters, so a length
     * of 8 gives 26^8 possible strings.
     */
    private String randomString(final int length) {
        Random random = new Random();
        char[] chars = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        char[] text = new char[length];
        for (int i = 0; i < length; i++) {
            text[i] = chars[random.nextInt(chars.length)];
        }
        return new String(text);
    }
}
