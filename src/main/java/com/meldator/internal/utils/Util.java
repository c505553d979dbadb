/*
 * Static helpers for email checks, the device's ANDROID_ID and request signing.
 */
package com.meldator.internal.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Patterns;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class Util {

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // api_sig: lower-case hex MD5 of the secret followed by each key and value, keys in sorted order (UTF-8)
    public static String sign(TreeMap<String, String> sortedParams, String secret) {
        // Example: secret s with {b=2, a=1} hashes "sa1b2", because the TreeMap iterates keys in
        // order; a null value is appended as the text null.
        StringBuilder data = new StringBuilder(secret);
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            data.append(entry.getKey()).append(entry.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data.toString().getBytes("UTF-8"))) {
                // %02x writes each byte as two hex digits, negative ones as unsigned, giving 32
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Missing MD5 or UTF-8 support is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
