/*
 * Drives a MOGA controller through its SDK and also watches for a generic controller through an
 * InputManager chosen by API level. Key events from the SDK are mapped through keyMap to
 * ButtonCode values and sent to native code. Pause, resume and shutdown skip a null controller or
 * inputManager, so they do nothing useful before init. controllerType becomes 11 when a generic
 * device is found or added or a MOGA connects, and 0 when one is removed or disconnects; the
 * latest event wins.
 */
package com.galravan.babyloniantwins.input;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.galravan.babyloniantwins.BabylonianTwinsJNI;
import com.galravan.babyloniantwins.input.manager.InputDeviceDetector;
import com.galravan.babyloniantwins.input.manager.InputDeviceListener;
import com.galravan.babyloniantwins.input.manager.InputManager;
import com.galravan.babyloniantwins.input.manager.InputManagerV16;
import com.galravan.babyloniantwins.input.manager.InputManagerV9;

import java.util.HashMap;

public final class MogaInputDevice implements ControllerListener, InputDevice,
		InputDeviceListener {

	private InputManager inputManager;
	/**
	 * Stays null until init, which is why pause, resume and shutdown check it.
	 */
	Controller controller = null;

	/**
	 * 0 means no controller has been seen and 11 means one has; KeyboardInputDevice reports 0 and
	 * OuyaInputDevice 10.
	 */
	private int controllerType = 0;

	private HashMap<Integer, ButtonCode> keyMap = new HashMap<Integer, ButtonCode>();

	static public String TAG = "BTWINS";

	public MogaInputDevice() {
		keyMap.put(KeyEvent.KEYCODE_DPAD_UP, ButtonCode.BUTTON_UP);
		keyMap.put(KeyEvent.KEYCODE_DPAD_DOWN, ButtonCode.BUTTON_DOWN);
		keyMap.put(KeyEvent.KEYCODE_DPAD_LEFT, ButtonCode.BUTTON_LEFT);
		keyMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, ButtonCode.BUTTON_RIGHT);
		keyMap.put(KeyEvent.KEYCODE_BUTTON_A, ButtonCode.BUTTON_JUMP);
		keyMap.put(KeyEvent.KEYCODE_BUTTON_X, ButtonCode.BUTTON_USE);
		keyMap.put(KeyEvent.KEYCODE_BUTTON_B, ButtonCode.BUTTON_FIRE);
		keyMap.put(KeyEvent.KEYCODE_BUTTON_Y, ButtonCode.BUTTON_SWITCH);

		// Both shoulder buttons, R1 and R2, open the shop, and Start maps to exit.
		keyMap.put(KeyEvent.KEYCODE_BUTTON_R1, ButtonCode.BUTTON_SHOP);
		keyMap.put(KeyEvent.KEYCODE_BUTTON_R2, ButtonCode.BUTTON_SHOP);
		keyMap.put(KeyEvent.KEYCODE_BUTTON_START, ButtonCode.BUTTON_EXIT);

	}

	@Override
	public void shutdown() {
		// Each part is checked for null, so calling shutdown before init does nothing.
		if (controller != null)
			controller.exit();
		if (this.inputManager != null) {
			this.inputManager.unregisterInputDeviceListener(this);
		}

	}

	@Override
	public void onDeviceAdded(int deviceId) {
		Log.i(TAG, "Generic controller added: " + deviceId);
		// Any added device counts as a generic controller, and native code is told at once.
		controllerType = 11;
		BabylonianTwinsJNI.setKeyControllerType(controllerType);
	}

	@Override
	public void init(Context context) {

		// The controller is obtained, initialized and given this listener, in that order; its
		// callbacks run through a Handler bound to the calling thread's looper.
		controller = Controller.getInstance(context);
		controller.init();
		controller.setListener(this, new Handler());

		// API 16 (Jelly Bean) and later use the v16 manager, which takes the context; older
		// versions use the v9 manager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Log.i(TAG, "Initializing InputManager v16");
			inputManager = new InputManagerV16(context);
		} else {
			Log.i(TAG, "Initializing InputManager v9");
			inputManager = new InputManagerV9();
		}

		// -1 means no generic controller was found; the id, even -1, is still handed to the
		// manager before listening starts.
		int deviceId = InputDeviceDetector.findControllerDeviceId(inputManager);
		if (deviceId == -1) {
			Log.i(TAG, "Generic controller not detected");

		} else {
			Log.i(TAG, "Generic controller detected: " + deviceId);
			// At init only the field is set; unlike onDeviceAdded, native code is not told here.
			controllerType = 11;
		}
		inputManager.setDeviceId(deviceId);
		inputManager.registerInputDeviceListener(this, new Handler());

	}

	@Override
	public boolean handleKey(int keyCode, boolean down) {
		boolean handled = false;

		// The same table serves platform key codes and MOGA SDK key codes; unmapped keys send
		// nothing and return false.
		if (keyMap.get(keyCode) != null) {
			BabylonianTwinsJNI._buttonEvent(keyMap.get(keyCode).getCode(), down);
			handled = true;
		}
		return handled;
	}

	@Override
	public void pause() {
		// Both the SDK and the manager are paused, and either may be null before init.
		if (controller != null) {
			controller.onPause();
		}

		if (inputManager != null) {
			inputManager.onPause();
		}
	}

	@Override
	public void onDeviceChanged(int deviceId) {
		Log.i(TAG, "Generic controller changed: " + deviceId);
	}

	@Override
	public void resume() {
		if (controller != null) {
			controller.onResume();
		}

		if (inputManager != null) {
			inputManager.onResume();
		}
	}

	@Override
	public void onDeviceRemoved(int deviceId) {
		Log.i(TAG, "Generic controller removed: " + deviceId);
		// Any removal resets the type to 0 and tells native code, even if a MOGA connection is
		// still reported as active.
		controllerType = 0;
		BabylonianTwinsJNI.setKeyControllerType(controllerType);
	}

	public int getControllerType() {
		return controllerType;
	}

	@Override
	public void onKeyEvent(com.bda.controller.KeyEvent event) {
		// Action 0 is treated as key down, and any other action as key up.
		handleKey(event.getKeyCode(), event.getAction() == 0);
	}

	@Override
	public void onMotionEvent(MotionEvent event) {
	}

	@Override
	public void onStateEvent(StateEvent event) {
		// Only state 1 is handled: action 1 counts as connected and any other action as
		// disconnected, while other states are ignored.
		if (event.getState() == 1) {
			// CONNECTION
			if (event.getAction() == 1) {
				// connected
				Log.i(TAG, "MOGA controller detected");
				controllerType = 11;
				BabylonianTwinsJNI.setKeyControllerType(controllerType);
			} else {
				// disconnected
				BabylonianTwinsJNI.setKeyControllerType(0);
				controllerType = 0;
			}
		}

	}

}
