/*
 * Game buttons with fixed integer codes from 1 to 12, which input devices send to native code
 * through getCode.
 */
package com.galravan.babyloniantwins.input;

public enum ButtonCode {
	BUTTON_UP(1),
	BUTTON_DOWN(2),
	BUTTON_LEFT(3),
	BUTTON_RIGHT(4),
	BUTTON_JUMP(5),
	BUTTON_FIRE(6),
	BUTTON_USE(7),
	BUTTON_SWITCH(8),
	BUTTON_EXIT(9),
	BUTTON_SHOP(10),
	BUTTON_DPAD(11),
	BUTTON_NONE(12);

	private final int code;

	ButtonCode(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}
};
