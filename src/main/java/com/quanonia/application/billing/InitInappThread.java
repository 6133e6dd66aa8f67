package com.quanonia.application.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.config.BuildConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

/**
 * 
 * Thread encargado de iniciar los IAPs.
 */
final class InitInappThread extends Thread
{
	/** Instancia local de los IAPs de Google */
	final GoogleBillingInterface billing;
	
	/**
	 * Inicialización del objeto.
	 * 
	 * @param billing - instancia de los IAPs de Google
	 */
	InitInappThread(GoogleBillingInterface billing)
	{
		this.billing = billing;
	}
	
	/**
	 * Comportamiento que se ejecuta en el thread.
	 */
	@Override
	public final void run()
	{
		// solicitar detalles de los productos
        final int querySkuDetailsItemsPerRequest = 5;
        // push adds at the head and removeFirst takes from the head, so SKUs are queried in
        // reverse list order.
        final Deque<String> querySkuDetailsQueue = new ArrayDeque<String>(billing.skus2.size());
        // Agrega los productos a la cola
        for (int i = 0; i < billing.skus2.size(); i++)
        	querySkuDetailsQueue.push(billing.skus2.get(i).sku);
        while (!querySkuDetailsQueue.isEmpty())
        {
        	Bundle products = new Bundle();
        	final ArrayList<String> productIteration = new ArrayList<String>();
        	// At most five SKUs go into each request: 12 SKUs give three calls of 5, 5 and 2. An
        	// empty list makes no call.
        	for (int i = 0; i < querySkuDetailsItemsPerRequest && !querySkuDetailsQueue.isEmpty(); i++)
				productIteration.add(querySkuDetailsQueue.removeFirst());
        	products.putStringArrayList("ITEM_ID_LIST", productIteration);
        	try
        	{
        		// Consulta los detalles de los productos
        		Bundle querySkus = billing.billingService.getSkuDetails(3, GoogleBillingInterface.currentPackageName(), "inapp", products);
        		int response = querySkus.getInt("RESPONSE_CODE");
        		
        		// Any other response code only logs; that batch's SKUs get no details and the loop
        		// moves on.
        		if (response == 0) // Response returned OK
        		{
        			Log.d("krm_java", "[GoogleIAPv3] Response returned BILLING_RESPONSE_RESULT_OK");
        			
        			for (String sku : querySkus.getStringArrayList("DETAILS_LIST"))
        			{
        				Log.d("krm_java", "[GoogleIAPv3] Response returned:" + sku);
        				GoogleBillingInterface.addSkuFromJson(sku);
        			}
        		}
        		else
        		{
        			if (BuildConfig.DEBUG)
        				Log.e("krm_java", String.format("[GoogleIAPv3] Response returned error code (%d)", response));
        		}
        	}
        	catch (RemoteException e)
        	{
        		// A remote failure drops just this batch; later batches are still queried.
        		if (BuildConfig.DEBUG)
        			Log.e("krm_java", "[GoogleIAPv3] RemoteException thrown at getSkuDetails");
        		e.printStackTrace();
        	}
        }
        // Runs once after all batches, whether or not any of them failed.
        billing.busy = GoogleBillingInterface.checkFreedom();
		
		if (BuildConfig.DEBUG)
			Log.d("krm_java", "[GoogleIAPv3] InitInapp finished!");
	}
	
}
