/*
 * Stores the billing service proxy on the owning billing interface when the bind succeeds, and
 * clears it when the service disconnects. The owner's methods in the shown code check that field
 * for null before making remote calls.
 */
package com.quanonia.application.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.config.BuildConfig;

final class BillingServiceConnection implements ServiceConnection {
    final GoogleBillingInterface owner;
    
    BillingServiceConnection(GoogleBillingInterface owner) {
        this.owner = owner;
    }
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] ServiceConnection.onServiceConnected(" + name.toString() + ")");
        // asInterface wraps the binder in a proxy, or returns the local object when the service
        // runs in the same process.
        this.owner.billingService = IInAppBillingService.Stub.asInterface(service);
    }
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] ServiceConnection.onServiceDisconnected(" + name.toString() + ")");
		// After a disconnect the owner sees no service until the system reconnects and this
		// callback sets the field again.
		this.owner.billingService = null;
	}
}
