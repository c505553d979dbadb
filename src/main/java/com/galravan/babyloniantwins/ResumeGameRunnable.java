/*
 * A task that logs the resume and then tells native code to continue the game.
 */
package com.galravan.babyloniantwins;

import android.util.Log;

final class ResumeGameRunnable implements Runnable
{
	final BabylonianTwinsActivity activity;
	ResumeGameRunnable( BabylonianTwinsActivity act ) { activity = act; }

	@Override public void run()
	{
		Log.i( BabylonianTwinsActivity.TAG, "Resuming game" );
		BabylonianTwinsJNI._resume();
	}

}
