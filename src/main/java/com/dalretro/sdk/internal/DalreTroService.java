/*
 * Wraps the MeldaTor core behind one instance built by initialize, which starts the core first and
 * then keeps the context for the device id and local unlocking. Each async call turns a core
 * listener into a DalreTro callback, and failures and errors become null results. The PromoLoader
 * writes promoUrl and getPromoUrl reads it back. initialize must run before getInstance, which
 * returns null until then.
 */
package com.dalretro.sdk.internal;

import android.app.Activity;
import android.content.Context;

import com.dalretro.sdk.Feature;
import com.meldator.core.FeatureListListener;
import com.meldator.core.MeldaTorCore;
import com.meldator.core.RedeemCodeListener;
import com.meldator.internal.FeatureStore;
import com.meldator.internal.SocialAuthListener;
import com.meldator.internal.utils.Util;

import java.util.Map;

/**
 * The DalreTro names for the MeldaTor core, with what that core lacks:
 * device guid, user name, promotion URL and unlocking a feature locally.
 */
public class DalreTroService {

	public interface AuthListener {
		void onLoginError();

		void onLoginSuccess();

		void onCancel();
	}

	public interface SyncFeaturesCallback {
		void onFeaturesSynced(Map features);
	}

	public interface RedeemFeatureCodeCallback {
		void onFeatureRedeemed(Feature feature);
	}

	public interface SignOutCallback {
		void onSignOutSuccess();
	}

	/**
	 * Replaced on every initialize, so a new call drops the promoUrl held by the previous
	 * instance.
	 */
	private static DalreTroService instance = null;

	private final Context context;

	/**
	 * URL of the current promotion, set by the PromoLoader.
	 */
	String promoUrl;

	private DalreTroService(Context context) {
		this.context = context;
	}

	public static void initialize(Context context, String gameId, String gameSecret) {
		MeldaTorCore.initialize(context, gameId, gameSecret);
		instance = new DalreTroService(context);
	}

	public static DalreTroService getInstance() {
		return instance;
	}

	public boolean isSignedIn() {
		return MeldaTorCore.getInstance().isSignedIn();
	}

	/**
	 * A failed auth reaches the listener as a cancel; only an auth error is reported as a login
	 * error.
	 */
	public void signIn(String type, Activity activity, final AuthListener listener) {
		MeldaTorCore.getInstance().socialAuth(type, activity, new SocialAuthListener() {
			public void onAuthSucceed() {
				listener.onLoginSuccess();
			}

			public void onAuthFail(String errorMessage) {
				listener.onCancel();
			}

			public void onAuthError(String errorMessage) {
				listener.onLoginError();
			}
		});
	}

	/**
	 * Passes the user's features, or null when they could not be fetched.
	 */
	public void syncFeatures(final SyncFeaturesCallback callback) {
		MeldaTorCore.getInstance().getUnlockedFeatures(new FeatureListListener() {
			public void onFeatureListReceived(Map<String, com.meldator.core.Feature> featureListMap) {
				callback.onFeaturesSynced(featureListMap);
			}

			public void onFeatureListError(String errorMessage) {
				callback.onFeaturesSynced(null);
			}
		});
	}

	/**
	 * Passes the unlocked feature, or null when the code was refused.
	 */
	public void redeem(String code, final RedeemFeatureCodeCallback callback) {
		MeldaTorCore.getInstance().redeem(code, new RedeemCodeListener() {
			public void onRedeemCodeSucceed(com.meldator.core.Feature feature) {
				callback.onFeatureRedeemed((Feature) feature);
			}

			public void onRedeemCodeFail(String errorMessage) {
				callback.onFeatureRedeemed(null);
			}

			public void onRedeemCodeError(String errorMessage) {
				callback.onFeatureRedeemed(null);
			}
		});
	}

	/**
	 * The core's sign-out takes no listener, so the callback fires right after it, on the calling
	 * thread.
	 */
	public void signOut(SignOutCallback callback) {
		MeldaTorCore.getInstance().signOut();
		callback.onSignOutSuccess();
	}

	public String getDeviceGuid() {
		return Util.getDeviceId(context);
	}

	/**
	 * Returns the session user's id as the user name; the profile test sees it as null once signed
	 * out.
	 */
	public String getUsername() {
		return MeldaTorCore.getInstance().getSession().getUser().getUserId();
	}

	public boolean isFeatureUnlocked(String featureId) {
		return MeldaTorCore.getInstance().isFeatureUnlocked(featureId);
	}

	public String getPromoUrl() {
		return promoUrl;
	}

	/**
	 * Marks the feature unlocked through the FeatureStore on this context, with no server call;
	 * the local-unlock test then sees isFeatureUnlocked turn true.
	 */
	public boolean unlockFeature(String featureId) {
		return FeatureStore.unlock(featureId, context);
	}
}
