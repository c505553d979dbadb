/*
 * Callback set for the sign-in page; doLogin receives the login type as a string.
 */
package com.dalretro.sdk.internal;

/**
 * What the sign-in page does for the command that sent the user there:
 * sign in, go back, or carry on once signed in.
 */
public interface SignInView {

	void doLogin(String type);

	void cancel();

	void onSignedIn();
}
