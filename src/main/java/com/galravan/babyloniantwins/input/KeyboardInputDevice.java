/*
 * Maps keys from a keyboard, the back key and common gamepad face buttons to ButtonCode values,
 * and forwards each press or release to native code. The constructor fills a fixed table, and init
 * tells native code whether the device has a physical keyboard. Pause, resume and shutdown do
 * nothing, and getControllerType always returns 0.
 */
package com.galravan.babyloniantwins.input;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.galravan.babyloniantwins.BabylonianTwinsJNI;

import java.util.HashMap;

public final class KeyboardInputDevice implements InputDevice {

	/**
	 * Several keys can share one button; for example, both shift keys mean fire. Keys not in the
	 * table are left unhandled.
	 */
	private HashMap<Integer, ButtonCode> keyMap = new HashMap<Integer, ButtonCode>();

	public KeyboardInputDevice() {
		keyMap.put(KeyEvent.KEYCODE_DPAD_UP, ButtonCode.BUTTON_UP);
		keyMap.put(KeyEvent.KEYCODE_DPAD_DOWN, ButtonCode.BUTTON_DOWN);
		keyMap.put(KeyEvent.KEYCODE_DPAD_LEFT, ButtonCode.BUTTON_LEFT);
		keyMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, ButtonCode.BUTTON_RIGHT);
		keyMap.put(KeyEvent.KEYCODE_SPACE, ButtonCode.BUTTON_JUMP);
		keyMap.put(KeyEvent.KEYCODE_SHIFT_LEFT, ButtonCode.BUTTON_FIRE);
		keyMap.put(KeyEvent.KEYCODE_SHIFT_RIGHT, ButtonCode.BUTTON_FIRE);
		keyMap.put(KeyEvent.KEYCODE_ENTER, ButtonCode.BUTTON_USE);
		keyMap.put(KeyEvent.KEYCODE_N, ButtonCode.BUTTON_SWITCH);
		keyMap.put(KeyEvent.KEYCODE_M, ButtonCode.BUTTON_SWITCH);
		keyMap.put(KeyEvent.KEYCODE_BACK, ButtonCode.BUTTON_EXIT);
		
		// Joystick
		keyMap.put( KeyEvent.KEYCODE_BUTTON_A , ButtonCode.BUTTON_JUMP );
		keyMap.put( KeyEvent.KEYCODE_BUTTON_X, ButtonCode.BUTTON_USE );
		keyMap.put( KeyEvent.KEYCODE_BUTTON_B, ButtonCode.BUTTON_FIRE );
		keyMap.put( KeyEvent.KEYCODE_BUTTON_Y, ButtonCode.BUTTON_SWITCH );

	}

	@Override
	public void init(Context context) {

		Configuration config = context.getResources().getConfiguration();

		// Any keyboard setting other than "no keys" gives controller type 1; otherwise the type is
		// 0.
		if (config.keyboard != Configuration.KEYBOARD_NOKEYS) {

			BabylonianTwinsJNI.setKeyControllerType(1);
		} else {
			BabylonianTwinsJNI.setKeyControllerType(0);
		}

	}

	@Override
	public boolean handleKey(int keyCode, boolean down) {
		boolean handled = false;

		// A key not in the map sends nothing and returns false. For example, KEYCODE_N sends code
		// 8 with the down flag and returns true.
		if (keyMap.get(keyCode) != null) {
			BabylonianTwinsJNI._buttonEvent(keyMap.get(keyCode).getCode(), down);
			handled = true;
		}
		return handled;

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public int getControllerType() {
		// Fixed at 0, whatever value init sent to native code.
		return 0;
	}

	@Override
	public void shutdown() {
		
	}

}
