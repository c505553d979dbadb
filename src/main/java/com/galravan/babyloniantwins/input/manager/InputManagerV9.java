/*
 * Runs itself on the given handler every POLL_INTERVAL ms while resumed. Each run reports the
 * tracked controller's removal and any newly found controller to the listener. Registering starts
 * the polling; pausing or unregistering removes the pending run.
 */
package com.galravan.babyloniantwins.input.manager;

import android.os.Handler;
import android.view.InputDevice;

/**
 * Before API 16 nothing reports device changes, so the devices are polled while resumed.
 */
public final class InputManagerV9 implements InputManager, Runnable {

	private static final long POLL_INTERVAL = 3000;
	private InputDeviceListener listener;
	private Handler handler;
	private int deviceId = -1;

	@Override
	public int[] getInputDeviceIds() {
		return InputDevice.getDeviceIds();
	}

	@Override
	public InputDevice getInputDevice(int id) {
		return InputDevice.getDevice(id);
	}

	@Override
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public void registerInputDeviceListener(InputDeviceListener listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
		// Called after the listener is set, because onResume posts only when a listener exists.
		onResume();
	}

	@Override
	public void unregisterInputDeviceListener(InputDeviceListener listener) {
		onPause();
		this.listener = null;
	}

	@Override
	public void onPause() {
		if (handler != null) {
			handler.removeCallbacks(this);
		}
	}

	@Override
	public void onResume() {
		if (listener != null) {
			// Removing first keeps a repeated resume from starting a second polling chain.
			handler.removeCallbacks(this);
			handler.postDelayed(this, POLL_INTERVAL);
		}
	}

	@Override
	public void run() {
		// Removal is checked before the search. Example: tracked device 5 is gone and controller 7
		// is present, so one run reports onDeviceRemoved(5) and then onDeviceAdded(7).
		if (deviceId != -1 && getInputDevice(deviceId) == null) {
			int removed = deviceId;
			deviceId = -1;
			listener.onDeviceRemoved(removed);
		}
		int found = InputDeviceDetector.findControllerDeviceId(this);
		if (deviceId == -1 && found != -1) {
			deviceId = found;
			listener.onDeviceAdded(found);
		}
		handler.postDelayed(this, POLL_INTERVAL);
	}
}
