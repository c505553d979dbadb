/*
 * Process-wide entry point to the SDK: initialize builds the single instance and starts
 * DalreTroService, and every other call goes through getInstance. The listener stored by
 * showDalreTro is later read by DalreTroActivity's handler to report synced and unlocked features.
 * Promotion calls either open a popup through PromoLoader or send the service's promotion URL to
 * the system browser.
 */
package com.dalretro.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dalretro.sdk.internal.DalreTroService;
import com.dalretro.sdk.internal.PromoLoader;

/**
 * Client API used to communicate with the DalreTro SDK. _initialize_ MUST be called
 * before attempting to use this api.
 */
public class DalreTroClient {
	
	/**
	 * Used only as a prefix in the missing-initialize log message.
	 */
	private static String TAG = "INDIEYARDCLIENT";
	
	/**
	 * Set by showDalreTro and read back by DalreTroActivity through getDalreTroListener.
	 */
	private DalreTroListener listener = null;

	/**
	 * Not intended to directly called by developer code
	 */
	private DalreTroClient(Context context, String gameId, String gameSecret) {
		DalreTroService.initialize(context, gameId, gameSecret);
	}
	
	private static DalreTroClient instance = null;
	
	public static DalreTroClient getInstance() {
		// Before initialize this only logs an error and returns null, so callers chaining a method
		// call on the result would throw.
		if (instance == null) {
			Log.e("[DalreTro]", TAG + " ERROR -- call initialize first ");
		}
		return instance;
	}
	/**
	 * This MUST be called before any additional calls may be made to the client. 
	 * 
	 * @param context The application context.
	 * @param gameId The application's Game ID.
	 * @param gameSecret	 The application's Game Secret.
	 */
	public static void initialize(Context context, String gameId, String gameSecret) {
		// Each call replaces the instance and initializes the service again, which drops any
		// listener set earlier.
		instance = new DalreTroClient(context, gameId, gameSecret);
	}
	
	/**
	 * Get the listener receiving callbacks for DalreTro events.
	 * 
	 * @return - The listener, or null if no listener has been set.
	 */
	public DalreTroListener getDalreTroListener() {
		return listener;
	}
	
	/**
	 * Checks to see if a feature is unlocked (earned).
	 * 
	 * @param featureId - The id of the feature.
	 * 
	 * @return True if unlocked (earned), false otherwise. 
	 */
	public boolean isFeatureUnlocked(String featureId) {
		return DalreTroService.getInstance().isFeatureUnlocked(featureId);
	}
	
	/**
	 * Shows the DalreTro activity. The given listener receives the
	 * callbacks for unlocked and synced features.
	 * 
	 * @param parentActivity - The Activity launching the DalreTro interface. 
	 * @param listener - The DalreTroListener object to be notified.
	 */
	public void showDalreTro(Activity parentActivity, DalreTroListener listener) {
		// The listener is stored on the shared instance, not passed to the activity, so a later
		// showDalreTro call replaces it.
		this.listener = listener;
		Intent intent = new Intent(parentActivity, DalreTroActivity.class);
		parentActivity.startActivity(intent);
	}
	
	/**
	 * Shows the promotion popup on top of the given activity.
	 * 
	 * @param parent - the parent Activity to show the popup on top of
	 * @param listener - to be notified of user actions on the promotion popup
	 */
	public void showPromoPopup(Activity parent, PromosListener listener) {
		// Unlike DalreTroActivity.onStart, which passes no listener, this popup reports its events
		// to the given listener.
		PromoLoader promoLoader = new PromoLoader(parent, listener);
		promoLoader.show();
	}
	
	/**
	 * Launches a system-browser for the current promotion URL.
	 * If no promotion URL is set, a default page is shown.
	 * 
	 * @param activity - The Activity launching the promos.
	 */
	public void showPromos(Activity activity) {
		Log.i("[DalreTro]", "Launching promotions Activity");
		String uriString = DalreTroService.getInstance().getPromoUrl();
		// A null or empty promotion URL falls back to the fixed vendor page.
		if (uriString == null || uriString.equals("")) {
			uriString = "http://vendor.example";
		}
		
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
	    // FLAG_ACTIVITY_SINGLE_TOP asks Android not to start a second copy of the receiving
	    // activity if it is already on top.
	    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    activity.startActivity(i);
	}
	
	/**
	 * Attempts to unlock a feature.
	 * 
	 * @param featureId - The id of the feature being unlocked.
	 * @return  True if the feature was unlocked successfully, 
	 *          false otherwise.
	 */
	public boolean unlockFeature(String featureId) {
		return DalreTroService.getInstance().unlockFeature(featureId);
	}
}
