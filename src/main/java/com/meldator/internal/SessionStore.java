/*
 * Reads and writes the same five keys, and restore fetches each one with the getter matching the
 * type save used. Save reads the fields from the session and its user, and restore writes them
 * back into a caller-supplied session object. Both methods and clear share one fixed preferences
 * file name, so clear removes everything save wrote.
 */
package com.meldator.internal;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * Persists the session's provider credentials and user identity in shared preferences.
 */
public class SessionStore {
    private static final String KEY = "ai_session_key";


    /**
     * Requires getUser() to be non-null. The user's password is not written, and restore leaves
     * whatever password the session already holds.
     */
    public static boolean save(Session session, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putString("auth_provider", session.getAuthProvider());
        editor.putString("auth_provider_token", session.getAuthProviderToken());
        editor.putLong("auth_provider_token_expires", session.getAuthProviderExpires());
        editor.putString("email", session.getUser().getEmailAddress());
        editor.putString("user_id", session.getUser().getUserId());
        return editor.commit();
    }

    /**
     * Missing keys restore as null, or 0 for the expiry, so restoring from an empty file
     * overwrites those fields rather than failing.
     */
    public static boolean restore(Session session, Context context) {
        try {
            SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            session.setAuthProvider(savedSession.getString("auth_provider", null));
            session.setAuthProviderToken(savedSession.getString("auth_provider_token", null));
            session.setAuthProviderExpires(savedSession.getLong("auth_provider_token_expires", 0));
            String emailAddress = savedSession.getString("email", null);
            session.getUser().setEmailAddress(emailAddress);
            session.getUser().setUserId(savedSession.getString("user_id", null));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static void clear(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.clear();
        editor.commit();
    }
}
