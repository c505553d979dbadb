/* Stand-in for a MOGA key event: action 0 is a press, 1 a release; key codes are Android's. */
package com.bda.controller;

public class KeyEvent {
	private final int action;
	private final int keyCode;

	public KeyEvent(int action, int keyCode) {
		this.action = action;
		this.keyCode = keyCode;
	}

	public int getAction() {
		return action;
	}

	public int getKeyCode() {
		return keyCode;
	}
}
