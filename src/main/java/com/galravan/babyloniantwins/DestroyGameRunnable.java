/*
 * A task that shuts down the native game first and then finishes the owning activity.
 */
package com.galravan.babyloniantwins;

final class DestroyGameRunnable implements Runnable
{
	final BabylonianTwinsActivity activity;
	DestroyGameRunnable( BabylonianTwinsActivity act ) { activity = act; }
	@Override public void run()
	{
		BabylonianTwinsJNI._destroy();
		activity.finish();
	}

}
