/*
 * Plain holder for the provider, its token and expiry, the server access token, the device id and
 * a User created with the session, so getUser never returns null. The two validity checks only
 * read these fields.
 */
package com.meldator.internal;

/*
 * The signed-in state: the social provider's credentials, the server's access token and the user.
 */
public class Session {
    private String authProvider;
    private String authProviderToken;
    /**
     * Compared with System.currentTimeMillis, so it holds epoch milliseconds.
     */
    private long authProviderExpires;
    private String accessToken;
    private String deviceId;
    private User user = new User();

    // the provider token is valid until it expires (0: never)
    public boolean isSocialSessionValid() {
        // Example: an expiry of 1000 with the clock at 999 is valid, but not at 1000; a null token
        // is never valid, whatever the expiry.
        return authProviderToken != null && (authProviderExpires == 0 || System.currentTimeMillis() < authProviderExpires);
    }

    // the server takes the access token, or else the provider token it was given (see RestClient.updateSessionParams)
    public boolean isServerSessionValid() {
        // A provider token without a provider name is not enough on its own.
        return accessToken != null || (authProvider != null && authProviderToken != null);
    }

    public String getAuthProvider() {
        return authProvider;
    }

    public void setAuthProvider(String authProvider) {
        this.authProvider = authProvider;
    }

    public String getAuthProviderToken() {
        return authProviderToken;
    }

    public void setAuthProviderToken(String authProviderToken) {
        this.authProviderToken = authProviderToken;
    }

    public long getAuthProviderExpires() {
        return authProviderExpires;
    }

    public void setAuthProviderExpires(long authProviderExpires) {
        this.authProviderExpires = authProviderExpires;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public User getUser() {
        return user;
    }

    /**
     * Fields stay null until set; DalreTroService reports the user id as the user name.
     */
    public static class User {
        private String emailAddress;
        private String userId;
        private String password;

        public String getEmailAddress() {
            return emailAddress;
        }

        public void setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getPassword() {
            return password;
        }
    }
}
