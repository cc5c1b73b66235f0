/*
 * Talks to the market's billing service over a bound connection and turns each answer into a
 * ResponseHandler call. checkBillingSupported must come first: it binds, and only
 * onServiceConnected stores the binder in mService, which every BillingRequest needs. Each request
 * subclass names its method, may add parameters, and chooses which ResponseHandler call gets the
 * decoded response code. mService is shared by all requests and is cleared on disconnect, on
 * unbind and on a failed remote call; after that, run returns false until a new connection.
 */
package com.calderen.crazxquadfree;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.calderen.crazxquadfree.Consts.PurchaseState;
import com.calderen.crazxquadfree.Consts.ResponseCode;

import static com.calderen.crazxquadfree.Consts.*;

/**
 * Client of the market's billing service. checkBillingSupported binds to the market; the other
 * requests need it connected. Each answer goes to ResponseHandler.
 */
public class BillingService implements ServiceConnection {
	private Context mContext;
	private IMarketBillingService mService;

	public void setContext(Context context) {
		mContext = context;
	}

	/** Binds to the market; the check is sent once it connects. */
	public void checkBillingSupported() {
		Intent intent = new Intent(MARKET_BILLING_SERVICE_ACTION).setPackage(MARKET_PACKAGE);
		// When bindService returns false no connection will follow, so the check is reported
		// unsupported here rather than left unanswered.
		if (!mContext.bindService(intent, this, Context.BIND_AUTO_CREATE))
			ResponseHandler.checkBillingSupportedResponse(false);
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		// run returns false when mService is null or the remote call throws, and either way the
		// check is reported unsupported.
		if (!new CheckBillingSupported().run())
			ResponseHandler.checkBillingSupportedResponse(false);
	}

	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	/**
	 * Returns false without sending when no market is connected or the remote call fails; true
	 * means only that an answer came and was handed on.
	 */
	public boolean restoreTransactions() {
		return new RestoreTransactions().run();
	}

	/** Returns false when no market is connected. */
	public boolean requestPurchase(String itemId, String developerPayload) {
		return new RequestPurchase(itemId, developerPayload).run();
	}

	/**
	 * Clearing mService makes requests after unbinding return false instead of using the old
	 * binder.
	 */
	public void unbind() {
		mContext.unbindService(this);
		mService = null;
	}

	/** One request to the market; run sends it and hands on the answer. */
	abstract class BillingRequest {
		private final String mMethod;

		BillingRequest(String method) {
			mMethod = method;
		}

		void addParams(Bundle request) {
		}

		abstract void responseCodeReceived(ResponseCode responseCode);

		boolean run() {
			if (mService == null)
				return false;
			// Every request carries the method name, API version 1 and this app's package name
			// before the subclass adds its own keys.
			Bundle request = new Bundle();
			request.putString(BILLING_REQUEST_METHOD, mMethod);
			request.putInt(BILLING_REQUEST_API_VERSION, 1);
			request.putString(BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			addParams(request);
			Bundle response;
			try {
				response = mService.sendBillingRequest(request);
			} catch (RemoteException e) {
				// A failed remote call drops the binder, so later requests fail at once until
				// onServiceConnected runs again.
				mService = null;
				return false;
			}
			// A missing response code reads as -1, which ResponseCode.valueOf turns into
			// RESULT_ERROR.
			responseCodeReceived(ResponseCode.valueOf(response.getInt(
					BILLING_RESPONSE_RESPONSE_CODE, -1)));
			return true;
		}
	}

	class CheckBillingSupported extends BillingRequest {
		CheckBillingSupported() {
			super(CHECK_BILLING_SUPPORTED);
		}

		void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		RestoreTransactions() {
			super(RESTORE_TRANSACTIONS);
		}

		void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String itemId, String developerPayload) {
			super(REQUEST_PURCHASE);
			mProductId = itemId;
			mDeveloperPayload = developerPayload;
		}

		void addParams(Bundle request) {
			request.putString(BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
		}

		void responseCodeReceived(ResponseCode responseCode) {
			// The observer hears the response code first; on RESULT_OK a PURCHASED state change
			// stamped with the current time follows at once.
			ResponseHandler.responseCodeReceived(this, responseCode);
			if (responseCode == ResponseCode.RESULT_OK)
				ResponseHandler.purchaseResponse(PurchaseState.PURCHASED, mProductId,
						System.currentTimeMillis(), mDeveloperPayload);
		}
	}
}
