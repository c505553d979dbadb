/*
 * Stand-in for Google Play billing: there is no Play store here. Setup succeeds, every purchase
 * answers unpaid, and a sync reports only the items that a test's own call marked owned.
 */
package com.pelnenex.billing.google;

import android.content.Intent;

import com.pelnenex.billing.BillingProvider;
import com.pelnenex.billing.PurchaseListener;
import com.pelnenex.billing.SetupListener;
import com.pelnenex.billing.ouya.BillingResult;

import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleBilling implements BillingProvider
{
	private final Set<String> owned = new LinkedHashSet<String>();
	private PurchaseListener listener;
	private boolean setUp;

	// For tests only: the store then reports sku as bought when syncing
	public final void markOwned( String sku ) {
		owned.add( sku );
	}

	@Override
	public final void startSetup( SetupListener _listener ) {
		setUp = true;
		_listener.onSetupFinished( new BillingResult( 0, "Google billing setup Success" ) );
	}

	@Override
	public final void setPurchaseListener( PurchaseListener _listener ) {
		listener = _listener;
	}

	@Override
	public final void purchase( String sku ) {
		listener.onPurchaseResult( new BillingResult( 6, "Purchase of " + sku + " was not paid" ), sku, true );
	}

	@Override
	public final boolean isSupported() {
		return setUp;
	}

	@Override
	public final boolean handleActivityResult( int requestCode, int resultCode, Intent data ) {
		return false;
	}

	@Override
	public final void shutdown() {
		setUp = false;
	}

	@Override
	public final void syncPurchases() {
		if ( listener != null ) {
			for ( String sku : owned ) {
				listener.onPurchaseResult( new BillingResult( 0, "Product " + sku + " synced" ), sku, false );
			}
		}
	}
}
