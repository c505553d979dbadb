/*
 * The activity calls startSetup once, then purchase per sku and syncPurchases on demand; it passes
 * an activity result on only when handleActivityResult returns false.
 */
package com.pelnenex.billing;

import android.content.Intent;

// A store's billing: setup, purchases and syncing of earlier purchases
public interface BillingProvider
{
	void startSetup( SetupListener listener );
	void setPurchaseListener( PurchaseListener listener );
	void purchase( String sku );
	boolean isSupported();
	boolean handleActivityResult( int requestCode, int resultCode, Intent data );
	void shutdown();
	void syncPurchases();
}
