package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the market's billing service interface (the market is not rebuilt). Like
 * generated code for a service in the same process, asInterface returns the binder itself.
 */
public interface IMarketBillingService extends IInterface {
	Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

	/**
	 * Unlike an AIDL-generated Stub, this one overrides no onTransact, so calls from another
	 * process are never dispatched.
	 */
	abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** No binder, or one of another process, connects no market. */
		public static IMarketBillingService asInterface(IBinder binder) {
			return binder == null ? null
					: (IMarketBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
