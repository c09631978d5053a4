/*
 * Reports how a buy query ended: data and gate key, an error code, or cancellation.
 */
package ru.cyvatix.core.legacy.buy.query;

import ru.cyvatix.core.buy.object.BuyData;

@Deprecated
public interface OnBuyProcessListener {
    void onSuccess(BuyData buyData, String gateKey);
    void onError(int errorCode);
    void onCanceled();
}
