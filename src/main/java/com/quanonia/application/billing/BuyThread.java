package com.quanonia.application.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.config.BuildConfig;
import com.talsatia.application.TalsatiaBridge;
import com.talsatia.application.IAPManager;

/**
 * 
 * Clase encargada de realizar una compra.
 */
final class BuyThread extends Thread {

	
	/** Instancia de los billing de Google */
	final GoogleBillingInterface billing;
	/** ID del usuario */
	final String userId;
	/** ID del servidor */
	final String serverId;
	/** ID del canal */
	final String channelId;
	/** Identificador del producto a comprar */
	final String productId;

	/**
	 * 
	 * Inicialización del objeto.
	 * @param billing - instancia de los IAPs de Google
	 * @param userId - ID del usuario que está comprando
	 * @param serverId - ID del servidor en el que se encuentra
	 * @param channelId - ID del canal en el que está conectado
	 * @param productId - identificador del producto a comprar
	 */
	BuyThread(GoogleBillingInterface billing, String userId, String serverId, String channelId, String productId)
	{
		// All five values are fixed at construction and only read later by run on the new thread.
		this.billing = billing;
		this.userId = userId;
		this.serverId = serverId;
		this.channelId = channelId;
		this.productId = productId;
	}
	
	/**
	 * 
	 * Ejecución del thread.
	 */
	@Override
	public final void run()
	{
		try {
			// The payload is built from the user, server and channel IDs and sent with the buy
			// request, so the purchase can be matched back to them.
			String developerPayload = GoogleBillingInterface.getPayload(userId, serverId, channelId);

			//API actual
			if (billing.billingService != null)
			{
				// Uses version 3 of the In-app Billing API with item type "inapp"; a
				// RemoteException here skips the purchase and is only printed.
				Bundle buyIntentBundle = billing.billingService.getBuyIntent(3, GoogleBillingInterface.currentPackageName(),
						productId, "inapp", developerPayload);
				
				if (BuildConfig.DEBUG)
					Log.d("krm_java", "[GoogleIAPv3] buyIntentBundle 3," + GoogleBillingInterface.currentPackageName()
							+ " " + productId + " inapp " + developerPayload);
				// A missing BUY_INTENT is treated as the item already being owned, not as an
				// error.
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Si hay un intent de IAP válido se lanza
				if (pendingIntent != null) {
					// Inicia el intent
					if (BuildConfig.DEBUG)
						Log.d("krm_java", "[GoogleIAPv3] startIntentSender(" + pendingIntent.toString() + ", " + developerPayload + ")");
					// The result comes back to the owner activity's onActivityResult with request
					// code 1001.
					TalsatiaBridge.mOwnerActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,
							new Intent(), 0, 0, 0);
				} else { // Comprobación de compras previas
					if (BuildConfig.DEBUG)
						Log.d("krm_java", String.format("[GoogleIAPv3] Parece que ya has comprado %s, amigo.", productId));

					GoogleBillingInterface.retryPurchase(billing, productId);
				}
			}
			else
			{
				// Se reconnecta al servicio de 'billing' sino está disponible
				if (BuildConfig.DEBUG)
					Log.d("krm_java", String.format("[GoogleIAPv3] mService es null, reconectando"));
				// Without a bound service no purchase is started here; the product is reported to
				// IAPManager and the service is bound again.
				IAPManager.variableMethod4(1, productId);
				Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
				// The package is set explicitly because newer Android versions reject implicit
				// intents for bindService.
				serviceIntent.setPackage("com.android.vending");
				TalsatiaBridge.mOwnerActivity.bindService(serviceIntent, billing.serviceConnection, Context.BIND_AUTO_CREATE);
			}
		} catch (RemoteException e) {
			if (BuildConfig.DEBUG)
				Log.e("krm_java", "[GoogleIAPv3] RemoteException en getBuyIntent");
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			if (BuildConfig.DEBUG)
				Log.e("krm_java", "[GoogleIAPv3] SendIntentException");
			e.printStackTrace();
		}
	}
}
