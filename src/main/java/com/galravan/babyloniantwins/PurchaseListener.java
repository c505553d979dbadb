/*
 * Receives the outcome of each purchase or sync and forwards it to native code. isPurchase selects
 * featurePurchased or featureSynced, and on success the product id is passed. Every result, good
 * or bad, ends with activity.purchaseFinished.
 */
package com.galravan.babyloniantwins;

import android.util.Log;

import com.pelnenex.billing.Result;

final class PurchaseListener implements com.pelnenex.billing.PurchaseListener
{
	final BabylonianTwinsActivity activity;
	PurchaseListener( BabylonianTwinsActivity act ) { activity = act; }
	// Purchases finished callback - informs native code of purchases
	@Override public void onPurchaseResult( Result result, String productId, boolean isPurchase )
	{
		if ( result.isSuccess() )
		{
			if ( isPurchase )
			{
				Log.w( BabylonianTwinsActivity.TAG, "Feature purchased : " + productId );
				BabylonianTwinsJNI.featurePurchased( productId );
			}
			else
			{
				Log.w( BabylonianTwinsActivity.TAG, "Feature synced : " + productId );
				BabylonianTwinsJNI.featureSynced( productId );
			}
		}
		else
		{
			if ( isPurchase )
			{
				Log.w( BabylonianTwinsActivity.TAG, "Purchase error :" + result.getMessage() );
				// A failure is still reported, with an empty product name, so native code gets a
				// reply for every request.
				BabylonianTwinsJNI.featurePurchased( "" );
			}
			else
			{
				Log.w( BabylonianTwinsActivity.TAG, "Problem syncing :" + result.getMessage() );
				BabylonianTwinsJNI.featureSynced( "" );
			}
		}
		activity.purchaseFinished();
	}

}
