/*
 * Shared string constants: an authentication provider name and its permission list, API endpoint
 * path segments, a service name, and an API host address that ends in a slash.
 */
package com.meldator.internal;

public class ABConstants {

    public static final String AUTH_PROVIDER_FACEBOOK = "facebook";
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String[] FACEBOOK_PERMISSIONS = {"publish_stream", "offline_access", "email"};
    public static final String AB_FEATURE_ENDPOINT = "features";
    public static final String AB_AUTHORIZE_ENDPOINT = "tokens";
    public static final String AB_SOCIAL_ENDPOINT = "social";
    public static final String AB_CODE_ENDPOINT = "codes";
    public static final String AB_SERVICE_NAME = "ExampleService";
    public static final String AB_API_HOST_ADDRESS = "https://service.example/api/v1/";

}
