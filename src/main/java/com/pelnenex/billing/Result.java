/*
 * Outcome of a billing step: a success flag and a message.
 */
package com.pelnenex.billing;

public interface Result
{
	String getMessage();
	boolean isSuccess();
}
