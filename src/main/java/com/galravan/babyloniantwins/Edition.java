package com.galravan.babyloniantwins;

// Freemium or premium
public enum Edition
{
	/**
	 * Only two values, so a two-way check covers every edition.
	 */
	FREEMIUM, PREMIUM
}
