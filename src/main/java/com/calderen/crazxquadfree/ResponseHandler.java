/*
 * Holds one static observer slot shared by every BillingService instance; each answer method wraps
 * one observer callback in a Consumer and hands it to post.
 */
package com.calderen.crazxquadfree;

import com.calderen.crazxquadfree.BillingService.RequestPurchase;
import com.calderen.crazxquadfree.BillingService.RestoreTransactions;
import com.calderen.crazxquadfree.Consts.PurchaseState;
import com.calderen.crazxquadfree.Consts.ResponseCode;

import java.util.function.Consumer;

/**
 * Hands BillingService's answers to the one registered observer, on the observer's handler. An
 * answer that comes while none is registered is dropped.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	/**
	 * Clears the slot whatever observer is passed; the argument is not compared with the
	 * registered one.
	 */
	public static synchronized void unregister(PurchaseObserver observer) {
		sPurchaseObserver = null;
	}

	private static synchronized void post(final Consumer<PurchaseObserver> answer) {
		// Read under the class lock and captured, so the callback reaches the observer registered
		// at posting time even if it is unregistered before the handler runs it.
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null)
			observer.mHandler.post(() -> answer.accept(observer));
	}

	static void checkBillingSupportedResponse(boolean supported) {
		post(observer -> observer.onBillingSupported(supported));
	}

	static void responseCodeReceived(RestoreTransactions request, ResponseCode responseCode) {
		post(observer -> observer.onRestoreTransactionsResponse(request, responseCode));
	}

	static void responseCodeReceived(RequestPurchase request, ResponseCode responseCode) {
		post(observer -> observer.onRequestPurchaseResponse(request, responseCode));
	}

	static void purchaseResponse(PurchaseState purchaseState, String itemId,
			long purchaseTime, String developerPayload) {
		// Quantity is fixed at 1.
		post(observer -> observer.onPurchaseStateChange(purchaseState, itemId, 1,
				purchaseTime, developerPayload));
	}
}
