/*
 * InputManagerV16 implements this over platform callbacks and InputManagerV9 by polling; a tracked
 * id of -1 means no controller.
 */
package com.galravan.babyloniantwins.input.manager;

import android.os.Handler;
import android.view.InputDevice;

/**
 * Reports a generic controller being added, and the tracked one (setDeviceId) being changed or
 * removed.
 */
public interface InputManager {
	int[] getInputDeviceIds();

	InputDevice getInputDevice(int id);

	void setDeviceId(int deviceId);

	void registerInputDeviceListener(InputDeviceListener listener, Handler handler);

	void unregisterInputDeviceListener(InputDeviceListener listener);

	void onPause();

	void onResume();
}
