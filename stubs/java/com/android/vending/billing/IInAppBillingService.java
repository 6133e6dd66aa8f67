/*
 * Plain stand-in for the Play Store's In-app Billing v3 service interface (the AIDL IInAppBillingService
 * with its Stub), holding only the calls this app makes. The service behind it is BillingStore.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/** Local service side: a binder carrying the interface. Extend it to serve the calls yourself. */
	abstract class Stub extends Binder implements IInAppBillingService {
		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The service a bound binder carries; a binder without one reaches the store on this device. */
		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder == null) return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IInAppBillingService ? (IInAppBillingService) local : BillingStore.store();
		}

		/** The binder with which the host answers the billing bind. */
		public static IBinder storeBinder() {
			return BillingStore.store();
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
