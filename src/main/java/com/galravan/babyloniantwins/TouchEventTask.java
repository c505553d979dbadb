/*
 * Runnable queued by GameView that delivers one packed touch array and its finger count to the
 * native game.
 */
package com.galravan.babyloniantwins;

final class TouchEventTask implements Runnable {
	
	final GameView view;
	final int count;
	final float[] touchData;
	
	TouchEventTask( GameView theView, int theCount, float[] theData )
	{
		view = theView;
		count = theCount;
		touchData = theData;
	}
	
	@Override
	public final void run() {
		BabylonianTwinsJNI._touchEvent( count, touchData );
	}
}
