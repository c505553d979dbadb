/*
 * Reports the outcome of a purchase or a sync for one product id.
 */
package com.pelnenex.billing;

public interface PurchaseListener
{
	// isPurchase is false for features reported by a sync
	void onPurchaseResult( Result result, String productId, boolean isPurchase );
}
