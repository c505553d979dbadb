/*
 * A task that, when run, tells native code to pause the game.
 */
package com.galravan.babyloniantwins;

final class PauseGameRunnable implements Runnable
{
	final BabylonianTwinsActivity activity;
	PauseGameRunnable( BabylonianTwinsActivity act ) { activity = act; }
	public void run()
	{
		BabylonianTwinsJNI._pause();
	}
}
