/*
 * Immutable result of a billing step, holding a message and a numeric code; only code 0 counts as
 * success.
 */
package com.pelnenex.billing.ouya;

import com.pelnenex.billing.Result;

public final class BillingResult implements Result {
	private String message;
	private int code;

	public BillingResult(int _code, String _msg) {
		super();
		code = _code;
		message = _msg;
	}

	@Override
	public final String getMessage() {
		return message;
	}

	@Override
	public final boolean isSuccess() {
		return ( 0 == code );
	}
}
