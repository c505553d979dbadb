/*
 * Stand-in for the MOGA controller service: no MOGA controller is attached here, so it never
 * reports an event by itself; it keeps the listener that the events would go to.
 */
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public class Controller {
	ControllerListener listener;

	public static Controller getInstance(Context context) {
		return new Controller();
	}

	public boolean init() {
		return true;
	}

	/**
	 * The handler is ignored; MOGA's Controller delivers listener calls through it.
	 */
	public void setListener(ControllerListener listener, Handler handler) {
		this.listener = listener;
	}

	public void exit() {
		listener = null;
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
