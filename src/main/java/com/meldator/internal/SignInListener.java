/*
 * Callback for a sign-in attempt: success without data, otherwise a failure or error message.
 */
package com.meldator.internal;

public interface SignInListener {
    public void onSigInFail(String errorMessage);

    public void onSigInSucceed();

    public void onSignInError(String errorMessage);
}
