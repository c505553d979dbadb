/*
 * Callback pair reporting either a map of features or an error message.
 */
package com.meldator.core;

import java.util.Map;

public interface FeatureListListener {
    public void onFeatureListReceived(Map<String,Feature> featureListMap);

    public void onFeatureListError(String errorMessage);
}
