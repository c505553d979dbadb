/*
 * One static helper for quoting values into JavaScript strings.
 */
package com.dalretro.util;

/**
 * String helpers for the DalreTro SDK.
 */
public class Strings {

	/**
	 * Makes a value safe inside a quoted JavaScript string.
	 * 
	 * @param value - the value to escape
	 * @return the value with backslashes, quotes and line breaks escaped
	 */
	public static String escape(String value) {
		// Backslashes are replaced first, so the ones added later stay single; a null value throws
		// NullPointerException.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
}
