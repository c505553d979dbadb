package com.dalretro.sdk;

import java.util.Map;

/**
 * A listener to receive events from DalreTro initiated in the
 * DalreTro.
 */
public interface DalreTroListener {
    /**
     * A feature has been unlocked with the redeem API
     * @param feature - the feature that has been unlocked
     */
    void onFeatureUnlocked(Feature feature);
    
    /**
     * Features have been synchronized
     * @param features - the synchronized features
     */
    void onFeaturesSynced(Map features);
}
