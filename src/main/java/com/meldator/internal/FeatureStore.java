/*
 * Persists per-feature unlock flags in a private SharedPreferences file, keyed by the feature's
 * unique id. save writes a feature's current flag, unlock forces it to true, restore reads it
 * back, and clear wipes every stored flag. Writes use commit, so they finish synchronously; save
 * and unlock report the outcome as a boolean.
 */
package com.meldator.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldator.core.Feature;

public class FeatureStore {
    private static final String KEY = "ai_feature_key";

    public static boolean save(Feature feature, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();

        editor.putBoolean(feature.getId(), feature.isUnlocked());

        return editor.commit();
    }

    public static boolean unlock(String unique_id, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return savedSession.edit().putBoolean(unique_id, true).commit();
    }

    public static boolean restore(String unique_id, Context context) throws FeatureNotSavedException {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Throwing for an id that was never stored lets callers tell an unknown feature apart from
        // one saved as locked, so the false default below does not signal absence.
        if (!savedSession.contains(unique_id)) {
            throw new FeatureNotSavedException();
        }

        boolean isUnlocked = savedSession.getBoolean(unique_id, false);

        return isUnlocked;
    }

    public static void clear(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSession.edit();
        editor.clear();
        // Unlike save and unlock, this discards the commit result.
        editor.commit();
    }

    public static class FeatureNotSavedException extends Exception {
    }


}
