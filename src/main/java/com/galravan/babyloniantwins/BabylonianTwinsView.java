/*
 * Hosts the game's OpenGL surface and feeds it input and frames. Touch events are packed into a
 * float array and queued onto the GL thread. The renderer calls native code to initialize the game
 * once per created surface and to step it every frame. Because touches go through queueEvent, all
 * native calls run on the renderer thread.
 */
package com.galravan.babyloniantwins;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// This class initializes the view that renders the OpenGL code
class BabylonianTwinsView extends GLSurfaceView {
    
    public BabylonianTwinsView(Context context)
    {
    	// call base class
    	super(context);
    	// no stencil or alpha buffer
    	setEGLConfigChooser(5, 6, 5, 0, 0, 0);
    	// exactly 565
    	getHolder().setFormat(PixelFormat.RGB_565);
    	// set our renderer
    	setRenderer(new Renderer());
    }
	
	public boolean onTouchEvent(final MotionEvent event)
	{
    	// call base class
    	super.onTouchEvent(event);

    	// process touch event data and pass to native code
    	float[] states = new float[9];
    	// Only the first three pointers are sent, each as three floats (x, y, state), so the
    	// nine-slot array is filled up to a count of 3.
    	int count = 0;
    	for(int i = 0; i < event.getPointerCount(); ++i)
    	{
    		float x = event.getX(i);
    		float y = event.getY(i);
    		// The state codes are 0 down, 1 move, 2 unchanged, 3 up and 4 cancelled or outside.
    		// For pointer down and up, only the pointer at the action index changes; the others
    		// stay 2.
    		int state = 2;
    		switch(event.getActionMasked())
    		{
    		case MotionEvent.ACTION_DOWN:
    			state = 0;
    			break;
    		case MotionEvent.ACTION_MOVE:
    			state = 1;
    			break;
    		case MotionEvent.ACTION_UP:
    			state = 3;
    			break;
    		case MotionEvent.ACTION_CANCEL:
    			state = 4;
    			break;
    		case MotionEvent.ACTION_POINTER_DOWN:
    			if(event.getActionIndex() == i) state = 0;
    			break;
    		case MotionEvent.ACTION_POINTER_UP:
    			if(event.getActionIndex() == i) state = 3;
    			break;
    		case MotionEvent.ACTION_OUTSIDE:
    			state = 4;
    			break;
    		}
    		if(count >= 3) break;
    		states[count * 3] = x;
    		states[count * 3 + 1] = y;
    		states[count * 3 + 2] = state;
    		++count;
    	}
    	if(count > 0)
    	{
    		final int count_ = count;
        	queueEvent(new Runnable() {
        		public void run() {
        			BabylonianTwinsJNI._touchEvent(count_, states);
        		}
        	});
    	}
    	
    	return true;
	}   
    
    private static class Renderer implements GLSurfaceView.Renderer {

    	public void onDrawFrame(GL10 gl) {
    		BabylonianTwinsJNI._step();
    	}

    	public void onSurfaceChanged(GL10 gl, int width, int height) {
    		if(surfaceRecreated)
    		{
    			// Forces landscape dimensions, so 480x800 is passed as 800x480. Clearing the flag
    			// makes later size changes on the same surface skip reinitialization.
    			if(height > width)
    			{
    				int tmp = height;
    				height = width;
    				width = tmp;
    			}
    			BabylonianTwinsJNI._initializeGame(width, height, 0, false);
    			surfaceRecreated = false;
    		}
    	}

    	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    		surfaceRecreated = true;
    	}
    	
    	private static boolean surfaceRecreated = false;
    }
    
}
