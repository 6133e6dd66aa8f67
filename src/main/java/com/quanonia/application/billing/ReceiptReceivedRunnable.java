package com.quanonia.application.billing;

import com.talsatia.application.IAPManager;

/**
 * Hands the receipt of a successful purchase (sku, purchase data and signature) to the engine.
 * onReceiptReceived posts it to the UI thread.
 */
final class ReceiptReceivedRunnable implements Runnable {
    final GoogleBillingInterface billing;
    final String sku;
    final String purchaseData;
    final String signature;

    ReceiptReceivedRunnable(GoogleBillingInterface billing, String sku, String purchaseData, String signature)
    {
        this.billing = billing;
        this.sku = sku;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    @Override
    public final void run()
    {
        IAPManager.nativeReceiptReceived(this.sku, this.purchaseData, this.signature);
    }
}
