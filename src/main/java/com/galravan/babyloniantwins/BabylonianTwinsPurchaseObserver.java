/*
 * Bridges in-app billing callbacks to the native game. When billing is reported as supported, it
 * enables billing on the native side. Each purchase state change is turned into a coin amount that
 * BabylonianTwinsJNI adds to or takes from the balance.
 */
package com.galravan.babyloniantwins;

import android.app.Activity;
import android.os.Handler;

public class BabylonianTwinsPurchaseObserver extends PurchaseObserver {

	public BabylonianTwinsPurchaseObserver(Activity activity, Handler handler) {
		super(activity, handler);
	}

	@Override
	public void onBillingSupported(boolean supported) {
		if(supported) {
			BabylonianTwinsJNI.enableBilling();
		}
	}

	@Override
	public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
			String itemId, int quantity, long purchaseTime,
			String developerPayload) {

		// unknown items grant no coins
		int numCoins = 0;
		if(itemId.equals("com.galravan.babyloniantwins.3000goldencoins")) {
			numCoins = quantity * 3000;
		} else if(itemId.equals("com.galravan.babyloniantwins.30000goldencoins")) {
			numCoins = quantity * 30000;
		} else if(itemId.equals("com.galravan.babyloniantwins.90000goldencoins")) {
			numCoins = quantity * 90000;
		}

		// For example, quantity 2 of the 3000 pack gives 6000: it is added when purchased and
		// subtracted when refunded. Any other state leaves the balance unchanged.
		if(purchaseState == Consts.PurchaseState.PURCHASED) {
			BabylonianTwinsJNI.addCoins(numCoins);
		} else if(purchaseState == Consts.PurchaseState.REFUNDED) {
			BabylonianTwinsJNI.addCoins(-numCoins);
		} else {
		}
	}

	@Override
	public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
	}

	@Override
	public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
	}
}
