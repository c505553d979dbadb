/*
 * Maps OUYA controller keys to ButtonCode values and forwards presses and releases to native code.
 * init sets up the OUYA controller library and fixes the controller type at 10; before init,
 * getControllerType returns 0. Pause, resume and shutdown do nothing.
 */
package com.galravan.babyloniantwins.input;

import android.content.Context;
import android.view.KeyEvent;

import com.galravan.babyloniantwins.BabylonianTwinsJNI;

import java.util.HashMap;

import tv.ouya.console.api.OuyaController;

public final class OuyaInputDevice implements InputDevice {

	@Override
	public void shutdown() {

	}

	/**
	 * 0 until init sets it to 10; nothing changes it after that.
	 */
	private int controllerType = 0;

	private HashMap<Integer, ButtonCode> keyMap = new HashMap<Integer, ButtonCode>();

	public OuyaInputDevice() {
		keyMap.put(KeyEvent.KEYCODE_DPAD_UP, ButtonCode.BUTTON_UP);
		keyMap.put(KeyEvent.KEYCODE_DPAD_DOWN, ButtonCode.BUTTON_DOWN);
		keyMap.put(KeyEvent.KEYCODE_DPAD_LEFT, ButtonCode.BUTTON_LEFT);
		keyMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, ButtonCode.BUTTON_RIGHT);

		keyMap.put(KeyEvent.KEYCODE_BUTTON_A, ButtonCode.BUTTON_JUMP);
		keyMap.put(KeyEvent.KEYCODE_BUTTON_Y, ButtonCode.BUTTON_SWITCH);

		keyMap.put(KeyEvent.KEYCODE_BUTTON_B, ButtonCode.BUTTON_FIRE);
		keyMap.put(KeyEvent.KEYCODE_BUTTON_X, ButtonCode.BUTTON_USE);

		// R1 and pressing the right thumbstick both open the shop, and Menu maps to exit.
		keyMap.put(KeyEvent.KEYCODE_BUTTON_R1, ButtonCode.BUTTON_SHOP);
		keyMap.put(KeyEvent.KEYCODE_BUTTON_THUMBR, ButtonCode.BUTTON_SHOP);

		keyMap.put(KeyEvent.KEYCODE_MENU, ButtonCode.BUTTON_EXIT);
	}

	@Override
	public void init(Context context) {
		OuyaController.init(context);
		controllerType = 10;
	}

	@Override
	public boolean handleKey(int keyCode, boolean down) {
		boolean handled = false;

		// Unmapped keys send nothing and return false; for example, BUTTON_B sends code 6 (fire)
		// and returns true.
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
		return controllerType;
	}

}
