package com.galravan.babyloniantwins;

// Target store
public enum StoreType
{
	/**
	 * GOOGLE and OUYA each have a billing setup listener.
	 */
	GOOGLE, AMAZON, OUYA
}
