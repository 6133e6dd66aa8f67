package com.quanonia.application.billing;

import android.util.Log;

import com.config.BuildConfig;

/**
 * 
 * Clase que contiene el callback en que se restaura todos los ítems.
 */
final class RestoreAllCallback extends ReceiptCallback
{
	/** Instancia de la clase encargada de la restauración de compras previas */
	final RestoreAllThread owner;
	
	/**
	 * Inicialización del objeto.
	 */
	RestoreAllCallback(RestoreAllThread owner)
	{
		super(owner.billing);
		this.owner = owner;
	}
	
	/**
	 * Comportamiento que se ejecuta cuando existe un recibo pendiente.
	 * 
	 * @param sku - SKU del ítem reclamado
	 */
	@Override
	public final void onPendingReceipt(String sku, String developerPayload, String receiptJson)
	{
		// Unlike RestoreItemCallback there is no SKU filter, so each reported purchase is either
		// consumed or delivered.
		if (BuildConfig.DEBUG)
			Log.d("krm_java", String.format("[GoogleIAPv3] Restoring %s", sku));
		
		// Consumables go to consumePurchaseAsync with the payload only; non-consumables are delivered with
		// sku, payload and receipt JSON.
		if (owner.billing.isConsumable(sku))
		{
			if (BuildConfig.DEBUG)
				Log.d("krm_java", String.format("[GoogleIAPv3] RestoreItems consumePurchaseAsync %s", sku));
			GoogleBillingInterface.consumePurchaseAsync(owner.billing, developerPayload, false);
		}
		else
		{
			if (BuildConfig.DEBUG)
				Log.d("krm_java", String.format("[GoogleIAPv3] RestoreItems onProductRestored %s", sku));
			GoogleBillingInterface.onProductRestored(owner.billing, sku, developerPayload, receiptJson);
		}
	}
}
