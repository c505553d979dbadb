/*
 * Callback for an invite request: the code on success, otherwise a failure or error message.
 */
package com.meldator.internal;

public interface InviteListener {
    public void onInviteSucceed(String code);

    public void onInviteFail(String errorMessage);

    public void onInviteError(String errorMessage);
}
