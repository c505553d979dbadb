/*
 * Builds a feature from a JSON object and exposes its fields through two feature interfaces at
 * once. The constructor reads the required name, unique_id and description strings, so a missing
 * one throws JSONException. It reads earned, max_usage, usage_count and type as optional values
 * with defaults. isUnlocked and isEarned return the same flag.
 */
package com.meldator.internal;

import com.meldator.core.Feature;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureImpl implements Feature, com.dalretro.sdk.Feature {

    private boolean isUnlocked;
    private String name;
    private String id;
    private String description;
    private int maxUsage;
    private int usageCount;
    private FeatureType featureType;

    public FeatureImpl(JSONObject jsonFeature) throws JSONException {

        boolean isUnlocked = true;
        try {
            isUnlocked = jsonFeature.getBoolean("earned");
        } catch (Exception ex) {
            // "earned" is optional; without it the feature stays unlocked
        }
        String name = jsonFeature.getString("name");
        String id = jsonFeature.getString("unique_id");
        String description = jsonFeature.getString("description");
        init(name, isUnlocked, id, description);
        // DalreTro fields, optional: a plain unlock by default
        this.maxUsage = jsonFeature.optInt("max_usage", 1);
        // Usage count defaults from the unlock flag: an unlocked feature counts as used once (1 of
        // the default maximum of 1), and a locked one counts as 0.
        this.usageCount = jsonFeature.optInt("usage_count", isUnlocked ? 1 : 0);
        // Only the exact string consumable selects CONSUMABLE; a missing type gives an empty
        // string and therefore NON_CONSUMABLE.
        this.featureType = "consumable".equals(jsonFeature.optString("type")) ? FeatureType.CONSUMABLE : FeatureType.NON_CONSUMABLE;
    }

    private void init(String name, boolean isUnlocked, String uniqueId, String description) {
        this.name = name;
        this.isUnlocked = isUnlocked;

        this.id = uniqueId;

        this.description = description;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getId() {

        return id;
    }

    @Override
    public boolean isUnlocked() {
        return isUnlocked;
    }

    @Override
    public int getMaxUsage() {
        return maxUsage;
    }

    @Override
    public int getUsageCount() {
        return usageCount;
    }

    @Override
    public FeatureType getFeatureType() {
        return featureType;
    }

    @Override
    public boolean isEarned() {
        return isUnlocked;
    }

}
