package ru.cyvatix.core;

import ru.cyvatix.core.http.utils.MD5;

/**
 * Signs request values (search signature, legacy signature and search-params hash): the value's
 * 32-character lower-case MD5 hex.
 */
public class ParamEncoder {

    /**
     * The same input always gives the same hash, with no salt added.
     */
    public static String encode(String paramValue) {
        return MD5.getInstance().hash(paramValue);
    }
}
