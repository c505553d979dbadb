/*
 * Passes device ids and lookups through to the platform service and registers itself as the
 * platform listener. It narrows the platform's events for the caller: any added controller becomes
 * the tracked device, and a change or removal is passed on only for that device.
 */
package com.galravan.babyloniantwins.input.manager;

import android.content.Context;
import android.os.Handler;
import android.view.InputDevice;

/**
 * Over the platform input manager of API 16 and up, which reports device changes itself.
 */
public final class InputManagerV16 implements InputManager,
		android.hardware.input.InputManager.InputDeviceListener {

	private final android.hardware.input.InputManager inputManager;
	private InputDeviceListener listener;
	/**
	 * -1 means no controller is tracked; setDeviceId lets the caller seed it with a device found
	 * earlier.
	 */
	private int deviceId = -1;

	public InputManagerV16(Context context) {
		inputManager = (android.hardware.input.InputManager) context
				.getSystemService(Context.INPUT_SERVICE);
	}

	@Override
	public int[] getInputDeviceIds() {
		return inputManager.getInputDeviceIds();
	}

	@Override
	public InputDevice getInputDevice(int id) {
		return inputManager.getInputDevice(id);
	}

	@Override
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public void registerInputDeviceListener(InputDeviceListener listener, Handler handler) {
		this.listener = listener;
		inputManager.registerInputDeviceListener(this, handler);
	}

	@Override
	public void unregisterInputDeviceListener(InputDeviceListener listener) {
		inputManager.unregisterInputDeviceListener(this);
		this.listener = null;
	}

	/**
	 * Empty because the platform pushes device events itself, so there is no polling to stop or
	 * start.
	 */
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onInputDeviceAdded(int id) {
		InputDevice device = inputManager.getInputDevice(id);
		// A newly added controller replaces any tracked one; keyboards and other non-controllers
		// are ignored.
		if (device != null && InputDeviceDetector.isController(device)) {
			deviceId = id;
			listener.onDeviceAdded(id);
		}
	}

	@Override
	public void onInputDeviceChanged(int id) {
		if (id == deviceId) {
			listener.onDeviceChanged(id);
		}
	}

	@Override
	public void onInputDeviceRemoved(int id) {
		if (id == deviceId) {
			deviceId = -1;
			listener.onDeviceRemoved(id);
		}
	}
}
