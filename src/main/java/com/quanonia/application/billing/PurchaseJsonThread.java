package com.quanonia.application.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads productId and purchaseToken from a purchase JSON on its own thread and passes them, with
 * the consume flag, to consumePurchase.
 */
final class PurchaseJsonThread extends Thread {
    final GoogleBillingInterface billing;
    final String json;
    final boolean consume;

    //region Constructor

    /**
     * Instancia el objeto para su uso correspondiente.
     * @param billing - instancia de las facturaciones por IAP de Google
     * @param jsonPurchase - cadena en formato JSON del item
     * @param consumable - indicador que se pasa al procesar la compra
     */
    PurchaseJsonThread(GoogleBillingInterface billing, String jsonPurchase, boolean consumable) {
        this.billing = billing;
        this.json = jsonPurchase;
        this.consume = consumable;
    }

    //endregion

    //region Internal Logic

    /**
     * Comportamiento que se ejecuta por el 'thread'.
     */
    @Override
    public final void run()
    {
        try {
            // Invalid JSON or a missing key throws JSONException, and then consumePurchase is never
            // called.
            JSONObject object = new JSONObject(json);
            // Parsea el objeto
            String productId = object.getString("productId");
            String token = object.getString("purchaseToken");

            GoogleBillingInterface.consumePurchase(billing, productId, token, consume);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //endregion
}
