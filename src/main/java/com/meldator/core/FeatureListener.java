/*
 * Callback for a single feature request: success with the feature, a failure message, or an error
 * message.
 */
package com.meldator.core;

public interface FeatureListener {
    public void onFeatureSucceed(Feature feature);

    public void onFeatureFail(String errorMessage);

    public void onFeatureError(String errorMessage);

}
