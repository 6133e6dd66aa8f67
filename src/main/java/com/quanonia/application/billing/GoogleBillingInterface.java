/*
 * Implements the billing interface on the store's in-app billing service, version 3, which is
 * bound through a connection that fills billingService. Purchases, restores, verification and
 * consumption run on worker threads or through getPurchases. getPurchases pages through owned
 * purchases and hands each one to a ReceiptCallback. Results reach the app as runnables posted to
 * the activity's UI thread or through IAPManager. skus2 holds the registered products with their
 * consumable flags, and busy and pendingSku carry the state of a purchase in progress.
 */
package com.quanonia.application.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.config.BuildConfig;
import com.talsatia.application.TalsatiaBridge;
import com.talsatia.application.IAPManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleBillingInterface implements BillingInterface {
	
	/**
	 * Products registered through addSku. isConsumable scans the list in order, so if a product is
	 * added twice the first record wins.
	 */
	public ArrayList<PurchaseRecord> skus2 = new ArrayList<PurchaseRecord> ();
	
	/**
	 * onActivityResult2 claims only results that carry this request code.
	 */
	private final int buyRequestCode = 1001;
	
    @Override
	public final void createBillingInterface() {    	
    	if(BuildConfig.DEBUG) Log.d("krm_java", "[GoogleIAPv3] CreateBillingInterface****");
    	
    	Intent serviceIntent =
				new Intent("com.android.vending.billing.InAppBillingService.BIND");
    	// Setting the package makes the intent explicit, so only the store app's service can
    	// answer the bind; bindService rejects implicit intents on current Android versions.
    	serviceIntent.setPackage("com.android.vending");
    	
    	// Binding is asynchronous: billingService stays null until BillingServiceConnection
    	// reports the connection, so calls made right after this see no service.
    	TalsatiaBridge.mOwnerActivity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    	busy = false;
    }
    
    /**
     * Created with the instance, so createBillingInterface and destroyBillingInterface bind and
     * unbind the same connection object.
     */
    ServiceConnection serviceConnection = new BillingServiceConnection(this); 
    
    static String getPayload(String payloadPart1, String payloadPart2, String payloadPart3) {
    	if(BuildConfig.DEBUG) Log.d("krm_java", "[GoogleIAPv3] _GetPayload con:" + payloadPart1 + ";" + payloadPart2 + ";" + payloadPart3);
    	// Joins the parts with semicolons and Base64-encodes the bytes; Base64.DEFAULT adds a
    	// trailing newline. Example: "a", "b", "c" become "a;b;c", encoded as "YTtiO2M=" plus a
    	// newline. loadDeveloperPayload reverses this encoding.
    	return Base64.encodeToString((payloadPart1 + ";" + payloadPart2 + ";" + payloadPart3).getBytes(), Base64.DEFAULT);
    }
        
    private static String bytesToString(byte[] bytes)
    {
    	String utf8String = "";
		try {
			// Returns an empty string if the charset is unsupported.
			utf8String = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return utf8String;
    }    
    
    static void requestPurchases(GoogleBillingInterface billing, ReceiptCallback callback) {
    	billing.getPurchases(callback);
    }
    
    static void retryPurchase(GoogleBillingInterface billing, String itemName) {
    	if(BuildConfig.DEBUG) Log.d("krm_java", "[GoogleIAPv3] _retryPurchase");
    	// Runs a new scan of owned purchases with a callback bound to one item name; the scan runs
    	// on the caller's thread.
    	billing.getPurchases(new PendingReceiptCallback(billing, itemName));
    }
    
    static void consumePurchase(GoogleBillingInterface billing, String sku, String purchaseToken, boolean notify) {
    	int response = 0;
    	if(BuildConfig.DEBUG) Log.d("krm_java", "[GoogleIAPv3] consumePurchase");
    	// When the service is not bound, nothing happens at all, not even the notify callback.
    	if(billing.billingService != null) {
    		try {
    			// only consumable products are consumed at the store
    			if(billing.isConsumable(sku)) {
    				// A blocking remote call that runs on the caller's thread.
    				response = billing.billingService.consumePurchase(3, currentPackageName(), purchaseToken);
    			}
    			if(BuildConfig.DEBUG && response != 0) {
    				Log.e("krm_java", String.format("[GoogleIAPv3] consumePurchase returned error code %d", response));
    			}
    			if(notify) {
    				if(BuildConfig.DEBUG) Log.d("krm_java", String.format("[GoogleIAPv3] onProductConsumed(%d, %s)", response, sku));
    				// The response code and sku go to NativeVerifyTask on the UI thread.
    				TalsatiaBridge.mOwnerActivity.runOnUiThread(new NativeVerifyTask(billing, response, sku));
    			}
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    static void consumePurchaseAsync(GoogleBillingInterface billing, String purchaseData, boolean notify) {
    	if(BuildConfig.DEBUG) Log.d("krm_java", "[GoogleIAPv3] consumePurchaseAsync");
    	// Hands the raw purchase JSON and the notify flag to a new PurchaseJsonThread and returns
    	// at once.
    	new PurchaseJsonThread(billing, purchaseData, notify).start();
    }
    
    /**
     * Gets a list of all available receipts from the billing service and invokes
     * the callback for each receipt.
     * @param callback The callback to invoke for each receipt.
     */
    private void getPurchases(ReceiptCallback callback) {
		BuildConfig.DEBUG = true;
		if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] _GetPurchases");
		// Returns without invoking the callback when the service is not bound.
		if(billingService == null)
			return;
		String continueToken = null;
		try {
			// iterate over ALL purchases that were made
			do {
				// Each page may carry a continuation token, and the loop repeats with it until the
				// store returns none.
				Bundle skuDetails = billingService.getPurchases(3, currentPackageName(), "inapp", continueToken);
				
				// On a non-zero code the page is skipped and continueToken is not updated; on the
				// first page this ends the loop, because the token is still null.
				if(skuDetails.getInt("RESPONSE_CODE") == 0)
				{
					ArrayList<String>ownedSkus = skuDetails.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseDataList = skuDetails.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

					ArrayList<String> signatureList = skuDetails.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					continueToken = skuDetails.getString("INAPP_CONTINUATION_TOKEN");
					// The three lists are parallel, so index i in each of them describes the same
					// purchase.
					for(int i=0; i<purchaseDataList.size(); ++i) {
						String purchaseData = purchaseDataList.get(i);
						String signature = signatureList.get(i);
						String sku = ownedSkus.get(i);
						callback.onPendingReceipt(sku, purchaseData, signature);
					}
				}
			}
			while (continueToken != null);
				
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
    
    static void onProductRestored(GoogleBillingInterface billing, String sku, String purchaseData, String signature) {
    	if(BuildConfig.DEBUG) Log.d("krm_java", "[GoogleIAPv3] onProductRestored Product:" + sku + " restored");
    	// Posting to the UI thread lets worker threads report restores through this method.
    	TalsatiaBridge.mOwnerActivity.runOnUiThread(new ProductRestoredRunnable(billing, sku, purchaseData, signature));
    }
    
    /** Called with the purchase data and signature as official 
         * notification that the purchase was successful. 
         * @param purchaseData Purchase data as a JSON string
         * @param signature Signature of the purchase data
         */
        final void onReceiptReceived(String sku, String purchaseData, String signature) {
                // Called by onActivityResult2 with the sku read from the purchase JSON.
                if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] onReceiptReceived receipt for " + sku);
                // Post the success callback on the main thread
                TalsatiaBridge.mOwnerActivity.runOnUiThread(new ReceiptReceivedRunnable( this, sku, purchaseData, signature));
         }
        
    /**
     * Parses one product-details JSON object and passes its fields to IAPManager.sendInAppProduct.
     * If productId, title, description or price is missing, a JSONException is thrown, and the
     * product is dropped after logging.
     */
    static void addSkuFromJson(String json) {
    	if(BuildConfig.DEBUG) Log.d("krm_java", "[GoogleIAPv3] AddSku: JSON:" + json);
    	try {
    		JSONObject object = new JSONObject(json);
    		String productId = object.getString("productId");
    		String productTitle = object.getString("title");
    		String description = object.getString("description");
    		String showingPrice = object.getString("price");
    		String priceAmountMicros = "-1";
    		String rawPrice;
    		String currencyCode;
    		boolean hasMicros;
    		if(object.has("price_amount_micros") && object.has("price_currency_code")) {
    			long micros = object.getLong("price_amount_micros");
    			// Micros are millionths of the currency unit, so 1990000 gives "1.99". The null
    			// locale keeps the decimal separator a dot whatever the device locale.
    			rawPrice = String.format((Locale) null, "%.2f", micros / 1E06);
    			currencyCode = object.getString("price_currency_code");
    			priceAmountMicros = Long.toString(micros);
    			hasMicros = true;
    		} else {
    			// derive amount and currency from the formatted price
    			rawPrice = "x" + showingPrice.replaceAll("[^\\d.,]", "");
    			// Strips digits, dots, commas and spaces: "$1.99" gives "$", and "1,99 €" gives
    			// "€".
    			currencyCode = showingPrice.replaceAll("[\\d., ]", "").trim();
    			hasMicros = false;
    		}
    		if(BuildConfig.DEBUG) Log.d("krm_java", "[GoogleIAPv3] AddSku: productId:" + productId + " productTitle:" + productTitle
    				+ " description:" + description + " showingPrice:" + showingPrice + " rawPrice:" + rawPrice
    				+ " currencyCode:" + currencyCode + " priceAmountMicros:" + priceAmountMicros);
    		IAPManager.sendInAppProduct(productId, productTitle, description, showingPrice, rawPrice, currencyCode, hasMicros, priceAmountMicros);
    	} catch (JSONException e) {
    		if(BuildConfig.DEBUG) Log.e("krm_java", String.format("Error with JSON: %s", json));
    		e.printStackTrace();
    	}
    }
        
        /**
         * Returns the flag of the first record whose sku matches. When none matches it returns
         * false and logs in debug builds, so unregistered products are never consumed at the
         * store.
         */
        final boolean isConsumable(String sku)
        {
        	boolean result = false;
        	boolean found = false;
        	for(PurchaseRecord record : skus2)
        	{
        		if(!record.sku.equals(sku))
        			continue;
        		found = true;
        		result = record.consumable;
        		break;
        	}
        	if(!found) {
        		if(BuildConfig.DEBUG) Log.e("krm_java","[GoogleIAPv3] Sku " + sku + " not found!");
        	}
        	return result;
        }
    
    // Detects whether the Freedom app is installed.
    static boolean checkFreedom() {
    	if(BuildConfig.DEBUG) Log.d("krm_java", "[GoogleIAPv3] CheckFreedom");
    	boolean installed = false;
    	for(ApplicationInfo info : TalsatiaBridge.mOwnerActivity.getPackageManager().getInstalledApplications(128)) {
    		if(info.packageName.compareTo("cc.cz.madkite.freedom") == 0) {
    			installed = true;
    			if(BuildConfig.DEBUG) Log.d("krm_java", "Installed package :" + info.packageName);
    		}
    	}
    	return installed;
    }
	
	/**
	 * Both fields are refilled by loadDeveloperPayload on every call to their getters; when no
	 * purchase could be read, both become empty.
	 */
	private String developerPayload;
	private String purchaseToken;
    /**
     * Walks owned purchases page by page and stops at the first one whose JSON parses and has a
     * developerPayload field. It stores the decoded payload, and puts that purchase's sku from the
     * item list into purchaseToken.
     */
    private void loadDeveloperPayload()
    {
    	if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] GetInAppValuesDeveloperPayload");
    	if(billingService == null) {
			developerPayload = "";
			purchaseToken = "";
		}
		else {
			String continueToken = null;
			try {
				// iterate over ALL purchases that were made
				do {
					Bundle skuDetails = billingService.getPurchases(3, currentPackageName(), "inapp", continueToken);
					
					if(skuDetails.getInt("RESPONSE_CODE") == 0)
					{
						ArrayList<String>ownedSkus = skuDetails.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						ArrayList<String> purchaseDataList = skuDetails.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatureList = skuDetails.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						continueToken = skuDetails.getString("INAPP_CONTINUATION_TOKEN");
						for(int i=0; i<purchaseDataList.size(); ++i) {
							// Extract the developer payload of the first readable purchase
							try {
								String purchaseData = purchaseDataList.get(i);
								JSONObject products = new JSONObject(purchaseData);

								byte[] payload = Base64.decode(products.getString("developerPayload"), Base64.DEFAULT);
								developerPayload = bytesToString(payload);
								
								purchaseToken = ownedSkus.get(i);
								return;
							} catch (JSONException e) {
								developerPayload = "";
								purchaseToken = "";
								e.printStackTrace();
							}
						}
					}
				}
				while (continueToken != null);
					
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Reached only when no purchase gave a payload or a remote call failed, so the values
			// are empty in both cases.
			developerPayload = "";
			purchaseToken = "";
		}
    }
        
    static String currentPackageName() {
		if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] getPackageName");
		String packageName = TalsatiaBridge.mOwnerActivity.getPackageName();
		if (packageName == null) {
			// Falls back to an empty string, so the remote calls never receive a null package
			// name.
			packageName = "";
		}
		return packageName;
	}
    
	@Override
	public void resetBilling() {		
	}

	/**
	 * Set and cleared by BillingServiceConnection; null before the bind completes and after a
	 * disconnect.
	 */
	IInAppBillingService billingService;
	/**
	 * When true, buyItem refuses new purchases; createBillingInterface resets it to false.
	 */
	boolean busy = false;
	/**
	 * Product id of the last purchase started. onActivityResult2 reports it when the purchase flow
	 * is cancelled or fails.
	 */
	private String pendingSku;
        
    @Override
	public final void restoreInAppItem(String itemName) {
		
    	if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] RestoreInAppItem: " + itemName );
    	
    	// The restore runs on a RestorePurchasesThread, so this returns before the store is
    	// queried.
    	new RestorePurchasesThread(this,itemName).start();
	}
    
    @Override
	public final void buyItem(String productId, String payloadPart1, String payloadPart2, String payloadPart3) {
    	if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] BuyItem(" + productId + ")");
    	if(busy) {
    		// While busy, the request is reported straight to IAPManager with code 4, and no
    		// thread is started.
    		IAPManager.variableMethod4(4, productId);
    	} else {
    		// Recorded before the thread starts, so onActivityResult2 can name the product if the
    		// flow fails.
    		pendingSku = productId;
        	new BuyThread(this,payloadPart1,payloadPart2,payloadPart3,productId).start();
    	}
    }

    @Override
	public final void verifyItem(String itemName) {
		if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] VerifyItem(" + itemName + ")");
		// Runs the paged query on the caller's thread. VerifyItemCallback compares each owned
		// purchase with itemName.
		getPurchases(new VerifyItemCallback(this,itemName));
	}

    @Override
	public final void destroyBillingInterface() {
		if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] DestroyBillingInterface");
		// Needs a prior createBillingInterface: unbinding a connection that was never bound throws
		// IllegalArgumentException.
		TalsatiaBridge.mOwnerActivity.unbindService(serviceConnection);
	}

    @Override
	public final void quitBillingInterface() {
		Log.d( "krm_java","[GoogleIAPv3] QuitBillingInterface");
	}

    @Override
	public final void restoreItems() {
		if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] RestoreItems");
		new RestoreAllThread(this).start();
	}

    @Override
	public final String getSessionId() {
		if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] GetSessionId");
		return "";
	}

	@Override
	public final String getPurchaseToken() {
		// Each call queries the store again instead of reusing the last value.
		loadDeveloperPayload();
		return purchaseToken;
	}
	
    @Override
	public final String getDeveloperPayload() {
		loadDeveloperPayload();
		return developerPayload;
	}

    @Override
	public final int getLoginStatus() {
		if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] GetLoginStatus");
		// Constant result whatever the state of the service.
		return 1;
	}

    @Override
	public final int isInAppAvailable() {
		if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] IsInAppAvailable");
		return 0;
	}

    @Override
	public final int isInAppProductPending() {
		int result = 0;
		if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] IsInAppProductPending");
		if(billingService != null) {
			try {
				// Reads only the first page of owned purchases and ignores the continuation token.
				Bundle ownedItems = billingService.getPurchases(3, currentPackageName(), "inapp", null);
				int response = ownedItems.getInt("RESPONSE_CODE");
				if(response == 0) {
					ArrayList<String> ownedSkus =
							ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String>  purchaseDataList =
							ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String>  signatureList =
							ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					String continuationToken =
							ownedItems.getString("INAPP_CONTINUATION_TOKEN");
					// Any owned purchase on that page counts as pending. The result stays 0 when
					// the service is unbound, the response code is non-zero or the remote call
					// fails.
					if(purchaseDataList.size() > 0) {
						if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] IsInAppProductPending YES");
						result = 1;
					} else {
						if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] IsInAppProductPending NO");
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

    @Override
	public final void setMongoId() {
		if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] OnSetMongoId");
	}

    @Override
	public final void onStop() {		
	}

    @Override
	public final void login() {
		if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] Login");
	}

    @Override
	public final void logout() {
		if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] Logout");
	}

    @Override
	public final void resume() {		
	}


    @Override
	public final void pause() {		
	}

    @Override
	public final void addSku(String productId, boolean consumable) {
    	if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] AddSkus sku:" + productId + "consumable" + consumable);
		// Duplicates are not filtered out; isConsumable uses the first record added for a sku.
		skus2.add(new PurchaseRecord(this,productId, consumable));
	}

	@Override
	public final void clearSkus() {
		if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] ClearSkus");
		skus2.clear();
	}
	
	@Override
	public final void initInapp() {
		if(BuildConfig.DEBUG) Log.d( "krm_java","[GoogleIAPv3] InitInapp");
		// Without a bound service no thread is started, and nothing here retries once the
		// connection arrives.
		if(billingService != null) {
			new InitInappThread(this).start();
		}
	}

	@Override
	public final boolean onActivityResult2(int requestCode, int resultCode,
			Intent data) {
		if(BuildConfig.DEBUG) Log.d("krm_java", "[GoogleIAPv3] onActivityResult( " + 
				"requestCode: " + requestCode +
				", resultCode: " + resultCode +
				", data: " + data + " )");
		boolean result = false;
		// Results with any other request code return false, so the caller can route them
		// elsewhere.
		if(requestCode == buyRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
				
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
				try {
					// The sku comes from the purchase JSON's productId, not from pendingSku. If
					// the JSON is malformed, the error is only printed and no receipt is reported.
					String sku = new JSONObject(purchaseData).getString("productId");
					onReceiptReceived(sku, purchaseData, dataSignature);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if(BuildConfig.DEBUG) Log.e("krm_java", String.format("[GoogleIAPv3] BUY_PRODUCT_REQUEST failed with result code %d", resultCode));
				// A cancelled or failed flow reports code 1 to IAPManager together with the
				// pending product id.
				IAPManager.variableMethod4(1, pendingSku);
			}
			result = true;
		}
		return result;
	}
	
		
}
