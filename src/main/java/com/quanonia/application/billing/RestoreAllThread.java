package com.quanonia.application.billing;

/**
 * 
 * Clase encargada de restaurar las compras previas de todos los ítems.
 */
final class RestoreAllThread extends Thread
{
	/** Instancia de los IAPs de Google */
	final GoogleBillingInterface billing;
	
	/**
	 * Inicialización del objeto.
	 * 
	 * @param billing - instancia de los IAPs de Google
	 */
	RestoreAllThread(GoogleBillingInterface billing)
	{
		this.billing = billing;
	}
	
	/**
	 * Comportamiento que se ejecuta en el thread.
	 */
	@Override
	public final void run()
	{
		// Every purchase returned is handled by RestoreAllCallback; an all-empty delivery is sent
		// once requestPurchases returns.
		GoogleBillingInterface.requestPurchases(billing, new RestoreAllCallback(this));
		GoogleBillingInterface.onProductRestored(billing, "", "", "");
	}
}
