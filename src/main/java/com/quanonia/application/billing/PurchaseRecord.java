package com.quanonia.application.billing;

final class PurchaseRecord {
    final GoogleBillingInterface billing;
    /** SKU del producto */
    public String sku;
    public boolean consumable;

    public PurchaseRecord(GoogleBillingInterface billing, String sku, boolean purchased)
    {
        this.billing = billing;
        this.sku = sku;
        // consumable holds the third constructor argument, named purchased, as given.
        this.consumable = purchased;
    }
}
