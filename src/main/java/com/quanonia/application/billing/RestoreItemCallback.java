package com.quanonia.application.billing;

import android.util.Log;

import com.config.BuildConfig;

/**
 * 
 * Clase que restaura un ítem previamente reclamado.
 */
final class RestoreItemCallback extends ReceiptCallback
{
	/** Instancia local de la clase que restaura la compra de una ítem */
	final RestorePurchasesThread owner;
	
	/**
	 * Inicialización del objeto.
	 */
	RestoreItemCallback(RestorePurchasesThread owner)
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
		// Purchases for other SKUs are skipped; a null incoming sku also returns here, since
		// equals then gives false.
		if (!owner.sku.equals(sku))
			return;
		
		if (BuildConfig.DEBUG)
			Log.d("krm_java", String.format("[GoogleIAPv3] Restoring %s", sku));
		
		// Consumables are consumed again instead of delivered; everything else is handed on with
		// its receipt JSON.
		if (owner.billing.isConsumable(sku))
		{
			Log.d("krm_java", String.format("[GoogleIAPv3] RestoreItem consumePurchaseAsync %s", sku));
			GoogleBillingInterface.consumePurchaseAsync(owner.billing, developerPayload, false);
		}
		else
		{
			Log.d("krm_java", String.format("[GoogleIAPv3] RestoreItem onProductRestored %s", sku));
			GoogleBillingInterface.onProductRestored(owner.billing, sku, developerPayload, receiptJson);
		}
	}
}
