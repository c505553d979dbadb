/*
 * Picks out gamepads and joysticks by their source bits, through either InputManager
 * implementation.
 */
package com.galravan.babyloniantwins.input.manager;

import android.view.InputDevice;

public final class InputDeviceDetector {

	static boolean isController(InputDevice device) {
		int sources = device.getSources();
		// Each constant is compared in full, so a device must carry every bit of SOURCE_GAMEPAD or
		// of SOURCE_JOYSTICK.
		return (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
				|| (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
	}

	/**
	 * @return the id of the first gamepad or joystick, -1 when there is none
	 */
	public static int findControllerDeviceId(InputManager inputManager) {
		// A null device is skipped; the first controller in the manager's id order wins.
		for (int id : inputManager.getInputDeviceIds()) {
			InputDevice device = inputManager.getInputDevice(id);
			if (device != null && isController(device)) {
				return id;
			}
		}
		return -1;
	}
}
