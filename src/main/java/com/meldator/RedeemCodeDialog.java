/*
 * Web-based dialog for entering a promo code: it loads a bundled HTML page and registers a handler
 * whose methods each take a string map of parameters from the page. Redeeming goes through the
 * core. When the user is not signed in, the sign-in dialog is shown first through the client
 * singleton, and the redeem is retried after it succeeds. Progress and messages appear in the
 * page, and page fields are updated by loading javascript: URLs. Only a successful redeem or the
 * back key reaches the caller's listener.
 */
package com.meldator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.meldator.core.MeldaTorCore;
import com.meldator.core.Feature;
import com.meldator.core.FeatureListener;
import com.meldator.core.RedeemCodeListener;
import com.meldator.internal.InviteListener;
import com.meldator.internal.SignInListener;
import com.meldator.internal.WebViewDialog;
import com.meldator.internal.utils.Util;

import java.util.Locale;
import java.util.Map;

public class RedeemCodeDialog extends WebViewDialog {
	public static final String AB_REDEEM_VIEW_PATH = "content/redeem.html";
	private static final String TAG = "REDEEM_DIALOG";
	/**
	 * Told of a successful redeem and of the back key; failures and errors from the core are shown
	 * in the page only.
	 */
	private RedeemCodeListener mListener;

	public RedeemCodeDialog(Activity activity, RedeemCodeListener listener) {
		super(activity);

		// save listener
		mListener = listener;

		// load redeem code view
		setInitialUrl("file:///android_asset/meldator/" + AB_REDEEM_VIEW_PATH);
		setCommandHandler(new RedeemCommandHandler());
	}

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	     // The back key is reported to the listener as a failure before the key is passed on to
	     // the base class.
	     if (keyCode == KeyEvent.KEYCODE_BACK) {
	       mListener.onRedeemCodeFail("Sign in Canceled");
	     }
	       return super.onKeyDown(keyCode, event);
	   }

	private class RedeemCommandHandler implements CommandHandler {
		public void signout(Map<String, String> params) {

			// The confirmation cannot be cancelled with the back key; only Ok signs out through
			// the core and closes this dialog, while Cancel closes just the confirmation.
			AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
			builder.setMessage("Sign out from BoomCodes?").setTitle("Sign out?").setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							MeldaTorCore.getInstance().signOut();
							RedeemCodeDialog.this.dismiss();
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

		}

		public void dismiss(Map<String, String> params) {
			RedeemCodeDialog.this.dismiss();
		}

		public void setSignOut(Map<String, String> params) {
			if (MeldaTorCore.getInstance().isSignedIn()) {
				webView.loadUrl("javascript:setSignOut(true);");
			} else {
				webView.loadUrl("javascript:setSignOut(false);");
			}
		}

		public void redeem(Map<String, String> params) {
			final String code = params.get("code");
			// Only a non-null code of exactly 12 characters goes on, so an 11-character entry is
			// rejected here without a server call; letter case is not checked because redeemCode
			// upper-cases the code.
			if (code == null || code.length() != 12) {
				showMessage("Invalid code", false, "warning", false);
				return;
			}

			// if not signed in, first Sign in
			if (!MeldaTorCore.getInstance().isSignedIn()) {
				// The code is final so the sign-in callback can retry with it; on success the page
				// is first told the user is signed in, and on failure or error progress is hidden
				// and the message shown.
				showProgress();
				// sign in and retry redeem
				MeldaTorClient.getInstance().showSignIn(activity, new SignInListener() {

					public void onSigInFail(String message) {
						Log.d(TAG + ".showRedeemCode()", "onSignInFail");
						hideProgress();
						showMessage(message, false, "error", false);
					}

					public void onSigInSucceed() {
						webView.loadUrl("javascript:setSignOut(true);");
						hideProgress();
						// retry redeem
						redeemCode(code);

					}

					public void onSignInError(String error) {
						Log.d(TAG + ".showRedeemCode()", "onSignInError");
						hideProgress();
						showMessage(error, false, "error", false);
					}
				});

			} else { // already signed in so redeem
				Log.d(TAG + ".showRedeemCode()", "displaying RedeemDialog");
				redeemCode(code);
			}
		}

		private void redeemCode(String code) {
			// convert to all upper case
			final String upperCaseCode = code.toUpperCase(Locale.US);
			showProgress();
			// Every outcome hides the progress shown just above; only success is passed to the
			// caller's listener, after the page shows the feature name followed by " unlocked".
			MeldaTorCore.getInstance().redeem(upperCaseCode, new RedeemCodeListener() {

				public void onRedeemCodeSucceed(Feature feature) {
					Log.d(TAG, "successfully unlocked feature: " + feature.getName());
					hideProgress();
					showMessage(feature.getName() + " unlocked", false, "success", true);
					mListener.onRedeemCodeSucceed(feature);
				}

				public void onRedeemCodeFail(String reason) {
					hideProgress();
					showMessage(reason, false, "error", false);
				}

				public void onRedeemCodeError(String error) {
					Log.d(TAG, "error unlocking feature: " + error);
					hideProgress();
					showMessage(error, false, "error", false);
				}
			});

		}

		public void emailCode(Map<String, String> params) {
			final String email = params.get("email");

			// The address must be non-null and pass Util.isValidEmail before any progress is shown
			// or request sent.
			if (email == null || !Util.isValidEmail(email)) {
				showMessage("Invalid email", false, "error", false);
				return;
			}
			showProgress();
			// Whatever the outcome, the page's email field is cleared and the progress hidden.
			MeldaTorCore.getInstance().emailCode(email, new FeatureListener() {

				public void onFeatureSucceed(Feature feature) {
					Log.d(TAG, "code sent:" + feature.getName());
					webView.loadUrl("javascript:setEmail('');");
					hideProgress();
					showMessage("Check your email, Boom Code for " + feature.getName() + " successfully sent", false,
							"success", false);
				}

				public void onFeatureFail(String reason) {
					webView.loadUrl("javascript:setEmail('');");
					hideProgress();
					showMessage(reason, false, "error", false);
				}

				public void onFeatureError(String error) {
					Log.d(TAG, "error emailing code:" + error);
					webView.loadUrl("javascript:setEmail('');");
					hideProgress();
					showMessage(error, false, "error", false);
				}
			});

		}

		public void invite(Map<String, String> params) {
			// No progress is shown here; a received code is written into the page, a failure
			// becomes a long toast centred over the activity, and an error is only logged.
			MeldaTorCore.getInstance().invite(new InviteListener() {

				public void onInviteSucceed(String code) {
					Log.d(TAG, "successfully received code:" + code);
					webView.loadUrl("javascript:setCode('" + code + "');");
				}

				public void onInviteFail(String reason) {
					Toast toast = Toast.makeText(activity, reason, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				}

				public void onInviteError(String error) {
					Log.d(TAG, "error sending invitation:" + error);
				}
			});

		}

	}

}
