package ru.cyvatix.core.buy.query;

import ru.cyvatix.core.buy.object.BuyData;

/**
 * onError gets an error kind of ApiExceptions, not an HTTP status.
 */
public interface BuyProcessListener {
    void onSuccess(BuyData buy, String gateKey);

    void onError(int errorCode);

    void onCanceled();
}
