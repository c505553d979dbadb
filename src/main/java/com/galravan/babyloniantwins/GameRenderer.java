/*
 * Renderer for GameView that initializes and starts the native game once per newly created GL
 * surface, and steps the game on every drawn frame. onSurfaceCreated raises surfaceReady and the
 * next onSurfaceChanged consumes it, so later size changes without a new surface only log.
 */
package com.galravan.babyloniantwins;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class GameRenderer implements GLSurfaceView.Renderer
{
	
	final GameView view;
	private boolean surfaceReady;

	GameRenderer( GameView theView )
	{
		view = theView;
		surfaceReady = false;
	}
	
	@Override
	public final void onDrawFrame( GL10 gl )
	{
		BabylonianTwinsJNI._step();
	}

	@Override
	public final void onSurfaceChanged( GL10 gl, int width, int height )
	{
		Log.i( GameView.logTag, "Main Activity surface changed" );
		if( surfaceReady )
		{
			// The game always gets the longer side as its width
			if ( height > width ) {
				// Example: a 720 by 1280 surface reaches the game as width 1280, height 720.
				int tmp = height;
				height = width;
				width = tmp;
			}
			Log.i( GameView.logTag, "Surface (re)created" );
			// Assumes the view's context is the BabylonianTwinsActivity, from which controller
			// type and billing support are read.
			BabylonianTwinsJNI._initializeGame(width, height, ((BabylonianTwinsActivity)view.getContext()).getKeyControllerType(), ((BabylonianTwinsActivity)view.getContext()).isBillingSupported() );
            BabylonianTwinsJNI._startGame();
			surfaceReady = false;
		}
		else
		{
			Log.i( GameView.logTag, "Handling rotation: " + width + " / " + height );
		}
	}

	@Override
	public final void onSurfaceCreated( GL10 gl, EGLConfig config )
	{
		Log.i( GameView.logTag, "Surface created" );
		surfaceReady = true;
	}
	
}
