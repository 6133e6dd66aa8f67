package com.quanonia.application.billing;

import com.talsatia.application.IAPManager;

/**
 * Hands a restored product (sku, purchase data and signature) to the engine. onProductRestored posts
 * it to the UI thread; an all-empty delivery marks the end of a restore.
 */
final class ProductRestoredRunnable implements Runnable {
    final GoogleBillingInterface billing;
    final String sku;
    final String purchaseData;
    final String signature;

    ProductRestoredRunnable(GoogleBillingInterface billing, String sku, String purchaseData, String signature)
    {
        this.billing = billing;
        this.sku = sku;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    @Override
    public final void run()
    {
        IAPManager.nativeProductRestored(this.sku, this.purchaseData, this.signature);
    }
}
