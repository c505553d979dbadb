/*
 * A task that, when run, hands one product name to the native purchase handler.
 */
package com.galravan.babyloniantwins;

final class FeaturePurchasedRunnable implements Runnable
{
	final String featureName;
	FeaturePurchasedRunnable( String fName ) { featureName = fName; }
	
	@Override public void run()
	{
		BabylonianTwinsJNI._featurePurchased( featureName );
	}
}
