/*
 * A task that, when run, hands one product name to the native sync handler.
 */
package com.galravan.babyloniantwins;

final class FeatureSyncedRunnable implements Runnable
{
	final String featureName;
	FeatureSyncedRunnable( String fName ) { featureName = fName; }
	
	@Override public void run()
	{
		BabylonianTwinsJNI._featureSynced( featureName );
	}
}
