package com.meldator.core;

/**
 * Read-only view of a feature: id, name, description and unlocked flag.
 */
public interface Feature {
	String getId();
  String getName();
  String getDescription();
  boolean isUnlocked();
}
