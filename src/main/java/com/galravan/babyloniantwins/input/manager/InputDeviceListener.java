/*
 * Receives controller add, change and removal events by device id.
 */
package com.galravan.babyloniantwins.input.manager;

public interface InputDeviceListener {
	void onDeviceAdded(int deviceId);

	void onDeviceChanged(int deviceId);

	void onDeviceRemoved(int deviceId);
}
