/*
 * Stand-in for the Facebook sign-in dialog error; not the real SDK.
 */
package com.meldator.internal.facebook;

/**
 * No message, error code or failing URL here, unlike the SDK's DialogError, which is built with
 * all three.
 */
public class DialogError extends Throwable {
}
