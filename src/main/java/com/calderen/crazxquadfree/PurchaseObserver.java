/*
 * Defines the callbacks that receive billing results. ResponseHandler posts each one to mHandler,
 * so an implementation runs later on that handler's thread, not inside the billing call.
 */
package com.calderen.crazxquadfree;

import android.app.Activity;
import android.os.Handler;

import com.calderen.crazxquadfree.BillingService.RequestPurchase;
import com.calderen.crazxquadfree.BillingService.RestoreTransactions;
import com.calderen.crazxquadfree.Consts.PurchaseState;
import com.calderen.crazxquadfree.Consts.ResponseCode;

/**
 * Receives the billing answers that ResponseHandler hands on. Each callback runs on the handler
 * given here.
 */
public abstract class PurchaseObserver {
	/**
	 * Read by ResponseHandler.post, which queues every callback on it.
	 */
	final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	/**
	 * From ResponseHandler.purchaseResponse, quantity is always 1 and purchaseTime is the wall
	 * clock in milliseconds when the market answered RESULT_OK.
	 */
	public abstract void onPurchaseStateChange(PurchaseState purchaseState,
			String itemId, int quantity, long purchaseTime,
			String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request,
			ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request,
			ResponseCode responseCode);
}
