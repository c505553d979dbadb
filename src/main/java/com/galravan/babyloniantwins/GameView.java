/*
 * OpenGL surface view that renders through GameRenderer and packs Android touch events into a
 * compact array for the native game. Each event carries up to three pointers as x, y and an action
 * code. The array is queued to the renderer thread inside a TouchEventTask.
 */
package com.galravan.babyloniantwins;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

final class GameView extends GLSurfaceView {

    public static String logTag = "BTWINS";

    public GameView(Context context) {
        super(context);

        Log.i(logTag, "Initializing game View");

        // RGB 565 with no alpha, depth or stencil buffer, matching the surface format set next.
        setEGLConfigChooser(5, 6, 5, 0, 0, 0);
        getHolder().setFormat(PixelFormat.RGB_565);
        setRenderer(new GameRenderer(this));

        Log.i(logTag, "Game view initialized");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // A fresh array per event, because the queued task reads it later on the renderer thread;
        // three floats per finger for up to three fingers.
        float[] touchEvents = new float[9];
        int fingers = 0;
        float x;
        float y;
        int type;
        int maxFingers = 3;
        for (int i = 0; i < event.getPointerCount(); i++) {
            x = event.getX(i);
            y = event.getY(i);
            // Codes are 0 down, 1 move, 2 unchanged, 3 up, 4 cancel or outside. A pointer keeps 2
            // during a pointer down or up that belongs to another pointer. Example: a second
            // finger landing gives [x0, y0, 2, x1, y1, 0].
            type = 2;

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    type = 0;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (event.getActionIndex() == i) {
                        type = 0;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    type = 3;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    if (event.getActionIndex() == i) {
                        type = 3;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    type = 1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    type = 4;
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    type = 4;
                    break;
                default:
                    break;
            }
            // A fourth pointer ends the loop, so extra fingers are dropped.
            if (fingers >= maxFingers) {
                break;
            }
            touchEvents[fingers * 3] = x;
            touchEvents[fingers * 3 + 1] = y;
            touchEvents[fingers * 3 + 2] = type;
            fingers++;
        }
        if (fingers > 0) {
            queueEvent(new TouchEventTask(this, fingers, touchEvents));
        }
        return true;
    }
}
