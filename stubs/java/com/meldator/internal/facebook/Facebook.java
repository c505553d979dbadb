/*
 * Stand-in for the Facebook sign-in used by MeldaTorCore; not the real SDK.
 * authorize() signs in at once with a fresh token that expires in 60 days.
 */
package com.meldator.internal.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
    }

    /**
     * Permissions and activityCode go unused here, while the SDK asks the user for those
     * permissions and matches activityCode in its sign-in activity result.
     */
    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        accessToken = "fb" + UUID.randomUUID().toString().replace("-", "");
        accessExpires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", String.valueOf(60L * 24 * 3600));
        listener.onComplete(values);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void logout(Context context) {
        accessToken = null;
        accessExpires = 0;
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onCancel();

        void onFacebookError(FacebookError e);

        void onError(DialogError e);
    }
}
