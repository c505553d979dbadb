/*
 * A task that tells native code billing is available; it holds no state.
 */
package com.galravan.babyloniantwins;

final class SetBillingSupportedRunnable implements Runnable
{
	public void run()
	{
		BabylonianTwinsJNI._setBillingSupported();
	}
}
