/*
 * Front door for the UI layer: initialize builds one client whose constructor also initializes the
 * core singleton, and the instance methods open the redeem-code and sign-in dialogs. initialize
 * must run before getInstance. The redeem dialog calls back into getInstance to show sign-in when
 * the user is not signed in.
 */
package com.meldator;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.meldator.core.MeldaTorCore;
import com.meldator.core.RedeemCodeListener;
import com.meldator.internal.SignInListener;

public class MeldaTorClient {
	private static String TAG = "ABCLIENTUI";
	/**
	 * Set only by initialize; calling initialize again replaces both this instance and the core
	 * instance.
	 */
	private static MeldaTorClient ABClientUIInstance;

	/**
	 * Initialize the MeldaTorClient
	 * 
	 * @param applicationContext
	 *            the applications context
	 * @param api_key
	 *            the apps MeldaTor api_key
	 * @param api_secret
	 *            the apps MeldaTor api_secret
	 */
	public static void initialize(Context applicationContext, String api_key, String api_secret) {
		ABClientUIInstance = new MeldaTorClient(applicationContext, api_key, api_secret);
	}

	/**
	 * Returns the MeldaTorClient singleton instance.
	 * 
	 * @return the singleton instance
	 */
	public static MeldaTorClient getInstance() {
		// Without a prior initialize this only logs and still returns null, so callers fail on
		// their first use of the result.
		if (ABClientUIInstance == null) {
			Log.e(TAG, "ERROR -- call initialize fist ");
		}
		return ABClientUIInstance;
	}

	/**
	 * Constructor to be called in SingleTone Instance
	 * 
	 * @param applicationContext
	 *            the applications context
	 * @param api_key
	 *            the apps MeldaTor api_key
	 * @param api_secret
	 *            the apps MeldaTor api_secret
	 */
	private MeldaTorClient(Context applicationContext, String api_key, String api_secret) {
		// initializes the core
		MeldaTorCore.initialize(applicationContext, api_key, api_secret);

	}

	public void showRedeemCode(final Activity activity, final RedeemCodeListener listener) {
		// Android dialogs must be built on the UI thread, so the dialog is created inside a
		// runnable posted to the activity, and this method may be called from another thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new RedeemCodeDialog(activity, listener).show();
			}
		});
	}

	/**
	 * sign into AppBarbecure server using Social provider accounts
	 * 
	 * @param activity
	 *            parent acivity
	 * @param listener
	 *            the response callback handler
	 */
	public void showSignIn(Activity activity, final SignInListener listener) {
		// Each outcome is logged and then forwarded unchanged to the caller's listener, which
		// therefore must not be null.
		SignInDialog signInDialog = new SignInDialog(activity, new SignInListener() {

			public void onSigInSucceed() {
				Log.d(TAG, ".showSignIn()->showSignInSucceed()");
				listener.onSigInSucceed();
			}

			public void onSigInFail(String message) {
				Log.d(TAG, ".showSignIn()->onSigInFail(): " + message);
				listener.onSigInFail(message);
			}

			public void onSignInError(String error) {
				Log.d(TAG, ".showSignIn()->onSignInError(): " + error);
				listener.onSignInError(error);
			}
		});
		signInDialog.show();

	}

}
