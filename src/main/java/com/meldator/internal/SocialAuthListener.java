/*
 * Callback for a social authentication attempt, reporting success, a failure message or an error
 * message.
 */
package com.meldator.internal;

public interface SocialAuthListener {
    public void onAuthSucceed();

    public void onAuthFail(String errorMessage);

    public void onAuthError(String errorMessage);
}
