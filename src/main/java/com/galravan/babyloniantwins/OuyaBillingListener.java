/*
 * Reacts to the end of OUYA billing setup. On success it tells native code that billing is
 * available, attaches the activity's purchase listener and starts a sync of earlier purchases. On
 * failure nothing happens, so native code is never told that billing is supported.
 */
package com.galravan.babyloniantwins;

import android.util.Log;

import com.pelnenex.billing.Result;
import com.pelnenex.billing.SetupListener;

// Ouya billing setup callback
final class OuyaBillingListener implements SetupListener
{
	final BabylonianTwinsActivity activity;
	OuyaBillingListener( BabylonianTwinsActivity act ) { activity = act; }
	// Billing setup complete callback
	@Override public void onSetupFinished( Result result )
	{
		if ( result.isSuccess() )
        {
            Log.i( BabylonianTwinsActivity.TAG, "Ouya billing support enabled :" );
            BabylonianTwinsJNI.setBillingSupported();
            // Registered before the sync starts, so the listener is already in place for any
            // result that the sync reports.
            activity.billingHelper.setPurchaseListener( activity.purchaseListener );

            // Check if there are any previous purchases
            Log.i( BabylonianTwinsActivity.TAG, "Syncing previous purchases :" );
            activity.billingHelper.syncPurchases();
        }
	}
}
