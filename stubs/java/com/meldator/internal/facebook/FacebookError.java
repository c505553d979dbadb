/*
 * Stand-in for the Facebook sign-in error; not the real SDK.
 */
package com.meldator.internal.facebook;

/**
 * Holds no message or error type here, unlike the SDK's FacebookError, which is built with a
 * message.
 */
public class FacebookError extends RuntimeException {
}
