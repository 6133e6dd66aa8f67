package com.quanonia.application.billing;

/**
 * 
 * Clase que restaura la compra de un ítem.
 */
final class RestorePurchasesThread extends Thread
{
	/** Instancia de los IAPs de Google */
	final GoogleBillingInterface billing;
	/** SKU del ítem que se restaura */
	final String sku;
	
	/**
	 * Inicialización del objeto.
	 * 
	 * @param billing - instancia de los IAPs de Google
	 * @param sku - SKU del ítem que se restaura
	 */
	RestorePurchasesThread(GoogleBillingInterface billing, String sku)
	{
		this.billing = billing;
		this.sku = sku;
	}
	
	/**
	 * Comportamiento que se ejecuta en el thread.
	 */
	@Override
	public final void run()
	{
		// Matches only the SKU given at construction; each matching purchase is consumed or
		// delivered by RestoreItemCallback.
		GoogleBillingInterface.requestPurchases(billing, new RestoreItemCallback(this));
		// A delivery with all fields empty always follows once requestPurchases returns.
		GoogleBillingInterface.onProductRestored(billing, "", "", "");
	}
}
