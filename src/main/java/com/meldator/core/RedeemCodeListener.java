/*
 * Callback reporting a code redemption outcome: the resulting feature on success, otherwise a
 * failure or error message.
 */
package com.meldator.core;

public interface RedeemCodeListener {
    public void onRedeemCodeSucceed(Feature feature);

    public void onRedeemCodeFail(String errorMessage);

    public void onRedeemCodeError(String errorMessage);

}
