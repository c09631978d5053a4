package ru.cyvatix.core.buy.query;

import ru.cyvatix.core.buy.object.BuyData;

/**
 * onError gets a resource id, not an HTTP status.
 */
public interface BuyProcessListener {
    void onSuccess(BuyData buy, String gateKey);

    void onError(int resId);

    void onCanceled();
}
