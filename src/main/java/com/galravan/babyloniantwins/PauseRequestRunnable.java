/*
 * A game-thread task queued by PauseReceiver that pauses the native game.
 */
package com.galravan.babyloniantwins;

final class PauseRequestRunnable implements Runnable
{
	final PauseReceiver pauseReceiver;
	PauseRequestRunnable( PauseReceiver receiver ) { pauseReceiver = receiver; }
	@Override public void run()
	{
		BabylonianTwinsJNI._pause();
	}
}
