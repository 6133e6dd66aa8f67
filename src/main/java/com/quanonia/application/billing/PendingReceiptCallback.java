package com.quanonia.application.billing;

import android.util.Log;

import com.config.BuildConfig;

/**
 * 
 * Clase encargada de la verificación de una compra.
 */
final class PendingReceiptCallback extends ReceiptCallback
{
	/** Instancia local de los IAP de Google */
	final GoogleBillingInterface billing3;
	/** SKU del ítem que se encuentra pendiente */
	final String sku;
	
	/**
	 * Inicialización del objeto.
	 * 
	 * @param billing - instancia de las facturaciones por IAP de Google
	 * @param sku - SKU del producto pendiente de verificar
	 */
	PendingReceiptCallback(GoogleBillingInterface billing, String sku)
	{
		super(billing);
		// billing3 and the inherited billing always refer to the same instance.
		billing3 = billing;
		this.sku = sku;
	}
	
	/* Comportamiento que se ejecuta cuando existe un recibo pendiente */
	@Override
	public final void onPendingReceipt(String sku, String developerPayload, String receiptJson)
	{
		// The parameter sku shadows the field, and this.sku is the one from the constructor. The
		// incoming sku must not be null, because equals is called on it.
		if (BuildConfig.DEBUG)
    		Log.d("krm_java", "[GoogleIAPv3] Found a pending receipt sku" + sku + " with data: " + developerPayload);
		// Sólo se verifica el recibo si el SKU equivale al del recibo original
		if (sku.equals(this.sku)) {
			if (BuildConfig.DEBUG)
				Log.d("krm_java", "[GoogleIAPv3] Found a pending receipt with data: "+ developerPayload);

			billing3.onReceiptReceived(sku, developerPayload, receiptJson);
		}
	}
}
