/*
 * Holds one product's SKU and whether it is consumable, together with the billing instance it was
 * created with.
 */
package com.quanonia.application.billing;

final class PurchaseRecord {
    final GoogleBillingInterface billing;
    /** SKU del producto */
    public String sku;
    public boolean consumable;

    public PurchaseRecord(GoogleBillingInterface billing, String sku, boolean consumable)
    {
        this.billing = billing;
        this.sku = sku;
        this.consumable = consumable;
    }
}
