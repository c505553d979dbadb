/*
 * A task that shows a short toast and then asks the activity's billing helper to sync earlier
 * purchases again.
 */
package com.galravan.babyloniantwins;

import android.widget.Toast;

// Sync purchases
final class SyncPurchasesRunnable implements Runnable
{
	final BabylonianTwinsActivity activity;
	SyncPurchasesRunnable( BabylonianTwinsActivity act ) { activity = act; }
	
	@Override public void run()
	{
		Toast.makeText( activity.getApplicationContext(), "Syncing purchases", Toast.LENGTH_SHORT ).show();
		activity.billingHelper.syncPurchases();
	}
}
