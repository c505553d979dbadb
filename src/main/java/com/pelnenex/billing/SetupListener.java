/*
 * Told the outcome of the setup begun by BillingProvider.startSetup.
 */
package com.pelnenex.billing;

public interface SetupListener
{
	void onSetupFinished( Result result );
}
