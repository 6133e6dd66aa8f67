/*
 * Receives each owned purchase during a verifyItem scan. For each purchase whose sku equals the
 * requested item, it starts an asynchronous consume with notify set.
 */
package com.quanonia.application.billing;

import android.util.Log;

import com.config.BuildConfig;

final class VerifyItemCallback extends ReceiptCallback {
	
	final String sku;
	final GoogleBillingInterface billing2;
	VerifyItemCallback(GoogleBillingInterface billingInterface, String sku_) {
		super(billingInterface);
		billing2 = billingInterface;
		sku = sku_;
	}
	@Override
	public final void onPendingReceipt(String sku, String purchaseData, String signature) {
		
		if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] VERIFICANDO sku:" + sku + "con aItem:" + this.sku);
		// Several owned purchases with the same sku would each start their own consume thread.
		if(sku.equals(this.sku)) {
			if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] VerifyItem: Found sku!");
			
				// Consume the purchase
				GoogleBillingInterface.consumePurchaseAsync(billing2, purchaseData, true);

			}
	}
}
