/*
 * Read-only description of a redeemable feature. DalreTroActivity receives one when a code is
 * redeemed, logs these values, and branches on the id and type before passing the feature to
 * DalreTroListener.onFeatureUnlocked.
 */
package com.dalretro.sdk;

/**
 * Interface describing an DalreTro feature. Can represent both consumable
 * and non-consumable features.
 */
public interface Feature {
	
	/**
	 * Types of Features
	 */
	public enum FeatureType {
		/**
		 * DalreTroActivity only tests for CONSUMABLE and treats every other value as
		 * non-consumable.
		 */
		CONSUMABLE, 
		NON_CONSUMABLE
	}
	
	/**
	 * Get feature ID
	 * @return the ID of the feature.
	 */
	String getId();
	
	/**
	 * Get the name of the feature.
	 * @return the name of the feature
	 */
	String getName();
	
	/**
	 * Get the description of the feature
	 * @return the description of the feature
	 */
	String getDescription();
	
	/**
	 * Denotes how much the feature may be used/earned.
	 * @return the maximum number the feature may be earned
	 */
	int getMaxUsage();
	
	/**
	 * The number of times the feature has been used/earned
	 * @return the number of times the feature has been used
	 */
	int getUsageCount();
	
	/**
	 * Gets the Feature Type. Currently limited to CONSUMABLE 
	 * or NON-CONSUMABLE
	 * @return the FeatureType of the feature
	 */
	FeatureType getFeatureType();
	
	/**
	 * Denotes whether or not the feature has been earned.
	 * @return whether or not the feature has been earned. 
	 */
	boolean isEarned();
}
