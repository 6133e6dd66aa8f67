package com.quanonia.application.billing;

/**
 * 
 * Clase que representa el 'callback' que se ejecuta en las reclamaciones de compras.
 */
class ReceiptCallback {
	
	/** Instancia de las facturaciones de Google */
	final GoogleBillingInterface billing;
	
	/**
	 * Inicialización del objeto.
	 * 
	 * @param billing - instancia de las facturaciones por IAP de Google
	 */
	ReceiptCallback(GoogleBillingInterface billing)
	{
		// Base callback whose onPendingReceipt does nothing unless a subclass overrides it, so
		// receipts reaching it are ignored.
		this.billing = billing;
	}
	
	/**
	 * Comportamiento vacío del callback. Se sobreescribe en las clases que hereden de ésta.
	 */
	public void onPendingReceipt(String sku, String developerPayload, String receiptJson)
	{		
	}
}
