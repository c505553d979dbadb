package com.galravan.babyloniantwins.input;

import android.content.Context;

public interface InputDevice {
	/**
	 * Handles a key press or release
	 * 
	 * @param keyCode
	 * @param down
	 * @return true if handled
	 */
	boolean handleKey(int keyCode, boolean down);

	public void init(Context context);
	public void shutdown();
	public void resume();
	public void pause();

	/**
	 * The devices here return 0, 10 or 11.
	 */
	public int getControllerType();
}
