/*
 * Singleton that talks to the server and holds the signed-in session. Each request method builds a
 * RestRequest, sends it through a fresh RestClient carrying the current session, parses the JSON
 * reply and reports success, fail or error to the caller's listener. A 401 reply first clears the
 * session through signOut. Sign-in has two stages: a Facebook authorization puts the provider
 * token in the session, then a POST to tokens stores the server access token and saves the
 * session. initialize must run before getInstance, and redeem and invite check isSignedIn first.
 */
package com.meldator.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.meldator.internal.ABConstants;
import com.meldator.internal.FeatureImpl;
import com.meldator.internal.FeatureStore;
import com.meldator.internal.InviteListener;
import com.meldator.internal.Session;
import com.meldator.internal.SessionStore;
import com.meldator.internal.SignInListener;
import com.meldator.internal.SocialAuthListener;
import com.meldator.internal.facebook.DialogError;
import com.meldator.internal.facebook.Facebook;
import com.meldator.internal.facebook.FacebookError;
import com.meldator.internal.restclient.RestClient;
import com.meldator.internal.restclient.RestRequest;
import com.meldator.internal.restclient.RestResponse;
import com.meldator.internal.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeldaTorCore {
	private static String TAG = "APPBARBECUECORE";
	private static MeldaTorCore ABCoreInstance;
	/**
	 * Replaced rather than reset by setupSession at construction and on sign-out, so anything
	 * holding the old reference keeps the old object.
	 */
	private Session session;
	private String api_key, api_secret;
	private Context context;

	/**
	 * Initialize the MeldaTorCore
	 * 
	 * @param applicationContext
	 *            the applications context
	 * @param api_key
	 *            the apps MeldaTor api_key
	 * @param api_secret
	 *            the apps MeldaTor api_secret
	 */
	public static void initialize(Context applicationContext, String api_key, String api_secret) {
		ABCoreInstance = new MeldaTorCore(applicationContext, api_key, api_secret);
	}

	/**
	 * Returns the MeldaTorCore singleton instance.
	 * 
	 * @return the singleton instance
	 */
	public static MeldaTorCore getInstance() {
		if (ABCoreInstance == null) {
			Log.e(TAG, "ERROR -- call initialize fist ");
		}
		return ABCoreInstance;
	}

	/**
	 * Email ANY promo code to user
	 * 
	 * @param emailAddress
	 *            the address the code is sent to
	 * @param listener
	 *            the response callback listener
	 */
	public void emailCode(String emailAddress, final FeatureListener listener) {
		// Needs no sign-in; the reply's feature object is parsed into a FeatureImpl but, unlike
		// redeem, is not saved locally.
		Log.d(TAG, "emailing code to:" + emailAddress);
		Map<String, String> requestParams = new HashMap<String, String>();

		requestParams.put("email", emailAddress);

		RestRequest restRequest = new RestRequest(RestRequest.RestMethod.POST, requestParams, "codes/email_code");
		this.getInstance().createRestClient().asyncRequest(restRequest, new RestClient.RequestCallback() {

			public void onSuccess(RestResponse response) {
				JSONObject object = response.toJSONObject();
				try {
					JSONObject jsonFeature = object.getJSONObject("feature");
					Feature feature = new FeatureImpl(jsonFeature);
					Log.d(TAG, "successfully generated code for feature" + feature.getName());
					listener.onFeatureSucceed(feature);
				} catch (Exception e) {
					Log.e(TAG, "error parsing feature");
					e.printStackTrace();
					listener.onFeatureError("Error emailing code");
				}

			}

			public void onFailure(RestResponse response) {
				// On a 401 the session is cleared through signOut before reporting; any other
				// status reports the body's message field, or "error" when the body has none.
				if (response.getStatusCode() == 401) {
					signOut();
					listener.onFeatureFail("Unauthorized access:");
				} else {
					JSONObject object = response.toJSONObject();
					String reason;
					try {
						reason = object.getString("message");
					} catch (Exception e) {
						e.printStackTrace();
						reason = "error";
					}
					listener.onFeatureFail(reason);
				}
			}

			public void onError(String error) {
				Log.e(TAG, "error redeeming code:" + error);
				listener.onFeatureError("Error emailing code: " + error);
			}

		});

	}

	/**
	 * Get new invitation code for the user to send to friends
	 * 
	 * @param listener
	 *            the response callback listener
	 */
	public void invite(final InviteListener listener) {
		// Fails at once without a request when not signed in; on success the code is read from
		// code.unique_code, and a 401 is reported as an error after signing out.
		if (!this.isSignedIn()) {
			listener.onInviteFail("invite requires Sign in");
		} else {

			Map<String, String> requestParams = new HashMap<String, String>();

			RestRequest restRequest = new RestRequest(RestRequest.RestMethod.POST, requestParams, "social/invite");
			this.getInstance().createRestClient().asyncRequest(restRequest, new RestClient.RequestCallback() {

				public void onSuccess(RestResponse response) {
					JSONObject object = response.toJSONObject();
					try {
						JSONObject jsonCode = object.getJSONObject("code");
						String code = jsonCode.getString("unique_code");
						listener.onInviteSucceed(code);
					} catch (Exception e) {
						Log.e(TAG, "error parsing code");
						e.printStackTrace();
						listener.onInviteError("invalid code received");
					}
				}

				public void onFailure(RestResponse response) {
					if (response.getStatusCode() == 401) {
						signOut();
						listener.onInviteError("unauthorized access:");
					} else {
						JSONObject object = response.toJSONObject();
						String reason;
						try {
							reason = object.getString("message");
						} catch (Exception e) {
							e.printStackTrace();
							reason = "error";
						}
						listener.onInviteFail(reason);
					}
				}

				public void onError(String error) {
					Log.e(TAG, "error inviting friends:" + error);
					listener.onInviteError("error sending invite:" + error);
				}
			});

		}

	}

	/**
	 * Redeem a non-reusable code; the user has to be signed in
	 * 
	 * @param code
	 *            the code to be redeemed
	 * @param listener
	 *            the response callback listener
	 */
	public void redeem(String code, final RedeemCodeListener listener) {
		if (!this.isSignedIn()) {
			listener.onRedeemCodeFail("redeem requires Sign in");
		} else {

			Log.d(TAG, "redeeming code:" + code);
			Map<String, String> requestParams = new HashMap<String, String>();
			// The code goes both into the path, as codes/<code>, and into the id parameter of a
			// PUT.
			requestParams.put("id", code);

			RestRequest restRequest = new RestRequest(RestRequest.RestMethod.PUT, requestParams, "codes/" + code);
			this.getInstance().createRestClient().asyncRequest(restRequest, new RestClient.RequestCallback() {

				public void onSuccess(RestResponse response) {
					JSONObject object = response.toJSONObject();
					try {
						JSONObject jsonFeature = object.getJSONObject("feature");
						Feature feature = new FeatureImpl(jsonFeature);
						Log.d(TAG, "successfully unlocked feature: " + feature.getName());
						// save locally
						FeatureStore.save(feature, context);
						listener.onRedeemCodeSucceed(feature);

					} catch (Exception e) {
						Log.e(TAG, "error parsing feature");
						e.printStackTrace();
						listener.onRedeemCodeError("Invalid feature received");
					}

				}

				public void onFailure(RestResponse response) {
					// A 401 signs out and is reported as an error, while other failures go to
					// onRedeemCodeFail with the body's message.
					if (response.getStatusCode() == 401) {
						signOut();
						listener.onRedeemCodeError("Unauthorized access: ");
					} else {
						JSONObject object = response.toJSONObject();
						String reason;
						try {
							reason = object.getString("message");
						} catch (Exception e) {
							e.printStackTrace();
							reason = "error";
						}
						listener.onRedeemCodeFail(reason);
					}
				}

				public void onError(String error) {
					Log.e(TAG, "error redeeming code:" + error);
					listener.onRedeemCodeError("Error unlocking feature: " + error);
				}
			});

		}

	}

	/**
	 * returns the list of features unlocked by the user
	 * 
	 * @param listener
	 *            the response callback listener
	 */
	public void getUnlockedFeatures(final FeatureListListener listener) {

		// Does not check sign-in; the reply is read as a JSON array of feature objects.
		Map<String, String> requestParams = new HashMap<String, String>();

		RestRequest restRequest = new RestRequest(RestRequest.RestMethod.GET, requestParams, "features");
		this.getInstance().createRestClient().asyncRequest(restRequest, new RestClient.RequestCallback() {
			public void onSuccess(RestResponse response) {
				Map<String, Feature> features = new HashMap<String, Feature>();
				JSONArray jsonFeatures = response.toJSONArray();
				try {
					// Features are keyed by id, so a repeated id keeps the later entry; each is
					// saved as it is parsed, so a bad entry midway leaves earlier ones saved and
					// reports only the exception message.
					for (int i = 0; i < jsonFeatures.length(); i++) {
						JSONObject jsonFeature = jsonFeatures.getJSONObject(i);
						Feature newFeature = new FeatureImpl(jsonFeature);
						features.put(newFeature.getId(), newFeature);
						// save locally
						FeatureStore.save(newFeature, context);
					}
					listener.onFeatureListReceived(features);
				} catch (Exception e) {
					Log.e(TAG, "error parsing features");
					e.printStackTrace();
					listener.onFeatureListError(e.getMessage());
				}

			}

			public void onFailure(RestResponse response) {
				if (response.getStatusCode() == 401) {
					signOut();
					listener.onFeatureListError("Authorization failed:");
				} else {
					// Unlike the other requests, non-401 failures pass the response's error
					// message rather than a message field read from the body.
					listener.onFeatureListError(response.getErrorMessage());
				}
			}

			public void onError(String error) {
				listener.onFeatureListError(error);
			}
		});

	}

	/**
	 * Check to see if the feature is locally unlocked
	 * 
	 * @param unique_id
	 *            the id of a feature
	 * @return if the feature is unlocked
	 */

	public boolean isFeatureUnlocked(String unique_id) {
		// A feature never saved makes FeatureStore throw FeatureNotSavedException, which is caught
		// here so the answer is false.
		boolean unlocked = false;
		try {
			unlocked = FeatureStore.restore(unique_id, context);
		} catch (FeatureStore.FeatureNotSavedException exception) {
			exception.printStackTrace();
		}

		return unlocked;
	}

	// Private constructor to be called in SingleTone Instance
	private MeldaTorCore(Context applicationContext, String api_key, String api_secret) {
		// The application context serves SessionStore, FeatureStore and the device id;
		// setupSession runs here, so the session is read from SessionStore before any request is
		// made.
		this.context = applicationContext;
		this.api_key = api_key;
		this.api_secret = api_secret;

		// setup session after app loads
		this.setupSession();
	}

	/**
	 * Order matters: the stored session is cleared first, the Facebook logout depends on the old
	 * session's validity, and setupSession then builds a new session from the cleared store with
	 * the device id set again. Logout exceptions are only printed, so the session is always
	 * rebuilt.
	 */
	public void signOut() {
		// clear the locally stored session
		SessionStore.clear(this.context);

		// log out of Facebook
		if (this.session.isSocialSessionValid()) {
			try {
				Facebook mFacebook = new Facebook(ABConstants.FACEBOOK_APP_ID);
				mFacebook.logout(this.context);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		this.setupSession();
	}

	public boolean isSignedIn() {
		// Both the provider session and the server session must be valid.
		return this.session.isSocialSessionValid() && this.session.isServerSessionValid();
	}

	public Session getSession() {
		return this.session;
	}

	public void socialAuth(String provider, Activity activity, SocialAuthListener socialAuthListener) {
		// Only "facebook" is handled; any other provider returns without calling the listener, and
		// a null provider throws.
		if (provider.equals("facebook")) {
			this.getInstance().facebookAuth(activity, socialAuthListener);
		}
	}

	// login or register users using Facebook credentials
	private void facebookAuth(final Activity activity, final SocialAuthListener socialAuthListener) {
		// A new Facebook object is made per call; its token and expiry are copied into the session
		// on completion, before serverSignin builds its client with that session.
		final Facebook mFacebook = new Facebook(ABConstants.FACEBOOK_APP_ID);
		// -1 as activity code forces the dialog based auth
		mFacebook.authorize(activity, ABConstants.FACEBOOK_PERMISSIONS,
				-1, new Facebook.DialogListener() {

					public void onComplete(Bundle values) {
						// store auth info in the session
						Log.d(TAG, "Facebook sign in complete");
						session.setAuthProvider("facebook");
						session.setAuthProviderToken(mFacebook.getAccessToken());
						session.setAuthProviderExpires(mFacebook.getAccessExpires());
						// sign in with the server.
						serverSignin(new SignInListener() {

							public void onSigInSucceed() {
								socialAuthListener.onAuthSucceed();

							}

							public void onSigInFail(String message) {
								socialAuthListener.onAuthFail(message);
							}

							public void onSignInError(String message) {

								socialAuthListener.onAuthError(message);
							}

						});

					}

					public void onCancel() {
						Log.d(TAG, "Facebook sign in cancelled");
						socialAuthListener.onAuthFail("Facebook sign in cancelled");
					}

					public void onFacebookError(FacebookError e) {
						Log.d(TAG, "Facebook sign in error");
						socialAuthListener.onAuthError("Facebook sign in error: " + e.getMessage());
						e.printStackTrace();
					}

					public void onError(DialogError e) {
						Log.d(TAG, "Facebook Dialog error");
						socialAuthListener.onAuthError("Facebook sign in error " + e.getMessage());
						e.printStackTrace();
					}
				});
	}

	private void serverSignin(final SignInListener signInListener) {
		// authenticate with server

		Log.d(TAG, "authenticating with server");
		// Posts with no parameters; the RestClient is built with the session that facebookAuth has
		// just filled with the provider token.
		RestRequest request = new RestRequest(RestRequest.RestMethod.POST, null, "tokens");
		this.createRestClient().asyncRequest(request, new RestClient.RequestCallback() {
			public void onSuccess(RestResponse response) {
				Log.d(TAG, "Server auth succeeded");
				JSONObject json = response.toJSONObject();
				try {
					// user_id is optional and is set to null when absent; a JSONException from a
					// missing access_token stops the user id from being set.
					session.setAccessToken(json.getString("access_token"));
					session.getUser().setUserId(json.optString("user_id", null));
				} catch (JSONException ex) {
					ex.printStackTrace();
				}

				// store server auth response
				SessionStore.save(session, context);
				signInListener.onSigInSucceed();
			}

			public void onFailure(RestResponse response) {
				// on api failure
				Log.e(TAG, "Failed to sign in: " + response.getErrorMessage());

				// Server failure and network error each map to a fixed message, and the details go
				// only to the log.
				signInListener.onSigInFail("Failed to sign in");
			}

			public void onError(String error) {
				Log.e(TAG, "Error signing in: " + error);
				signInListener.onSignInError("Error signing in");
			}
		});
	}

	private void setupSession() {
		// Called by the constructor and by signOut, so sign-out always ends with a fresh session
		// object rather than a reset one.
		this.session = new Session();
		SessionStore.restore(this.session, context);
		this.session.setDeviceId(Util.getDeviceId(context));
	}

	/**
	 * Makes a new client for every request from the base URL, the key and secret, and the session
	 * that is current at that moment.
	 */
	public RestClient createRestClient() {
		// the system property meldator.api.url points the client at another server
		return new RestClient(System.getProperty("meldator.api.url", "https://api.example/api/v1/"), this.api_key, this.api_secret, session);
	}

}
