/*
 * Connects native code to an in-app billing backend. The constructor picks a backend from
 * ChoosenBillingMethod and creates it, and the instance methods pass lifecycle and purchase calls
 * on to it. The static entry points reach the one shared instance through the owner activity.
 * Results flow back through pairList: variableMethod4 queues (index, sku) pairs, and onDrawFrame
 * hands them to native code one at a time through variableMethod6. Product details reach native
 * code directly through sendInAppProduct.
 */
package com.talsatia.application;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.config.BuildConfig;
import com.quanonia.application.billing.BillingInterface;
import com.quanonia.application.billing.GoogleBillingInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards billing calls to mBillingInterface, and each call does nothing when it is null. The
 * static methods reach the instance through TalsatiaBridge.mOwnerActivity.iapManager, so that must
 * be set before they run.
 */
public class IAPManager{
	/**
	 * A first-in, first-out queue: variableMethod4 appends at the end and variableMethod6 removes
	 * from the front, so native code receives the pairs in the order they were queued.
	 */
	public static List<Pair<Integer, String>> pairList = new ArrayList<Pair<Integer, String>>();
	/**
	 * Only assigned at its declaration in this class, so it stays empty here and variableMethod4
	 * always takes its first branch, queuing the sku it was given.
	 */
	private static String buyingItem = "";
	/**
	 * Set by onDrawFrame when it starts a WaitResetTask, which receives this instance; nothing in
	 * this class sets it back to false.
	 */
	boolean waitingForLastItem = false;
	public boolean InAppAvailable = false;
	public BillingInterface mBillingInterface;

	/**
	 * Field initializers run before the constructor body, so the switch below sees
	 * GOOGLEPLAY_BILLING.
	 */
	public BillingType ChoosenBillingMethod = BillingType.GOOGLEPLAY_BILLING;

	public IAPManager(Bundle savedInstanceState) {
		// Sets the shared BuildConfig.DEBUG flag to true, so every later log gated on it prints,
		// here and in any other code that reads the flag.
		BuildConfig.DEBUG=true;
		Log.d("krm_java","[IAPManager] Init InApp Purchases");
		mBillingInterface = null;

		// Only GOOGLEPLAY_BILLING creates a backend. The other listed cases leave
		// mBillingInterface null, and then every call made through it does nothing and returns 0,
		// an empty string or NO_BILLING_ID.
		switch(ChoosenBillingMethod) {
			case CHINATELECOM_LOVEGAME_BILLING: {
				break;
			}

			case CHINAMOBILE_MM_BILLING: {
				break;
			}

			case COM91_BILLING: {
				break;
			}
			case GOOGLEPLAY_BILLING: {
				if (BuildConfig.DEBUG)
					Log.d("krm_java","[IAPManager] Init Google Play Billing");
				mBillingInterface = new GoogleBillingInterface();
				break;
			}
			default: {
				if (BuildConfig.DEBUG)
					Log.d("krm_java","[IAPManager] No billing method selected");
				}
		}

		// createBillingInterface runs once, right after the backend is built and before any other
		// call reaches it.
		if (mBillingInterface!=null){
			mBillingInterface.createBillingInterface();
		}
	}

	/**
	 * The list argument is not passed on, because the backend's initInapp takes no arguments.
	 */
	public void InitInApp(String list){
		if (mBillingInterface!=null){
			mBillingInterface.initInapp();
		}
	}
	
	public int IsInAppAvailable(){
		int result=0;
		if (mBillingInterface!=null){
			result=mBillingInterface.isInAppAvailable();
		}
		return result;
	}

	public int IsInAppProductPending(){
		int result=0;
		if (mBillingInterface!=null){
			result=mBillingInterface.isInAppProductPending();
		}
		return result;
	}
	
	public void BuyInAppItem(String product,String purchaseName,String securepayload,String otherpayload){
		if (mBillingInterface!=null){
			mBillingInterface.buyItem(product,purchaseName,securepayload,otherpayload);
		}
	}	

	public void SetMongoId(String mongoId){
		if (mBillingInterface!=null){
			mBillingInterface.setMongoId();
		}
	}
	
	public void RestoreAllInAppItems(){
		if (mBillingInterface!=null){
			mBillingInterface.restoreItems();
		}
	}

	public void RestoreInAppItem(String product){
		if (mBillingInterface!=null){
			mBillingInterface.restoreInAppItem(product);
		}
	}
	
	/**
	 * Makes the same resume call as onStart, but it is static, so it can be reached without an
	 * IAPManager reference.
	 */
	public static void RegisterAnonUser(){
		if (TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface!=null) {
			TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface.resume();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mBillingInterface!=null){
			mBillingInterface.onActivityResult2(requestCode, resultCode, data);
		}
	}

	public void onStart(){
		BuildConfig.DEBUG=true;
		Log.d("krm_java","[IAPManager] Start InApp Purchases");
		if (mBillingInterface!=null){
			mBillingInterface.resume();
		}
	}

	public void onStop(){
		if (mBillingInterface!=null){
			mBillingInterface.pause();
		} 	
	}

	public void forceQuit() {
		if (mBillingInterface!=null){
			mBillingInterface.quitBillingInterface();
		}
	}
	
	public void onDestroy(){
		if (mBillingInterface!=null){
			mBillingInterface.destroyBillingInterface();
		}
	}

	/**
	 * Runs once per frame. It may start a WaitResetTask, and then it hands every queued pair to
	 * native code on the calling thread.
	 */
	public void onDrawFrame(){
		if (pairList.size() > 0){
			if(BuildConfig.DEBUG) {
				Log.d("krm_java",
						"[IAPManager] onDrawFrame: c.pairList.size()"
								+ pairList.size());
				Log.d("krm_java",
						"[IAPManager] onDrawFrame: c.pairList.get(c.pairList.size()-1).first"
								+ String.valueOf(pairList.get(pairList.size() - 1).first));
				Log.d("krm_java",
						"[IAPManager] onDrawFrame: c.pairList.get(c.pairList.size()-1).second"
								+ pairList.get(pairList.size() - 1).second);
			}
			// first is unboxed, so == compares values. Example: for the queue [(1,"a"),(3,"gem")]
			// the last pair is (3,"gem"), so a task starts if none is pending. For [(3,"")], or
			// when the last index is 2, no task starts.
			if (pairList.get(pairList.size()-1).first==3 && pairList.get(pairList.size()-1).second.compareTo("")!=0){
				if (!waitingForLastItem){
					waitingForLastItem=true;

					new Thread(new WaitResetTask(this)).start();

				}
			}
		}

		// Each variableMethod6 call removes index 0, so the loop ends once the queue is empty and
		// native code sees the pairs in queue order.
		while (pairList.size()>0){
			variableMethod6();
		}
	}
	
	/**
	 * These are implemented in native code. The library holding them must be loaded before any
	 * call, or the JVM throws UnsatisfiedLinkError.
	 */
	public static final native void nativeInappVerification(int status, String data);
	public static final native void nativeReceiptReceived(String product_id,String purchaseToken,String signature);
	public static final native void nativeProductRestored(String prod_id,String purchase_token,String signature);
	private static final native void nativeSendInAppProduct(
		String productId,
		String title,
		String description,
		String showingPrice,
		String rawPrice,
		String currencyCode,
		boolean needConversion,
		String priceAmountMicros
	);
    private static final native void nativeFacebookApp(int index, String data);
	public static final native void InAppLoginComplete(int status, String data);

	public static final void sendInAppProduct(
		String productId,
		String title,
		String description,
		String showingPrice,
		String rawPrice,
		String currencyCode,
		boolean needConversion,
		String priceAmountMicros
	) {
		// Logs all eight fields when DEBUG is set, then passes them to the native receiver
		// unchanged.
		if (BuildConfig.DEBUG)
			Log.d("krm_java","[IAPManager] sendInAppProduct: productId:"+productId+" productTitle:"+title+" description:"+description
					+" showingPrice:"+showingPrice+" rawPrice:"+rawPrice+" currencyCode:"+currencyCode+" isCurrencyCorrectionNeeded:"
					+needConversion+" priceAmountMicros:"+priceAmountMicros);
		nativeSendInAppProduct(productId, title, description, showingPrice, rawPrice, currencyCode, needConversion, priceAmountMicros);
	}

	public static final int inAppAvailable(){
		if (BuildConfig.DEBUG) Log.d("krm_java","[IAPManager] IsInAppAvailable inapp");
		return TalsatiaBridge.mOwnerActivity.iapManager.IsInAppAvailable();
	}

	public static final int inAppProductPending(){
		if (BuildConfig.DEBUG) Log.d("krm_java","[IAPManager] inAppisProductPending inapp");
		return TalsatiaBridge.mOwnerActivity.iapManager.IsInAppProductPending();
	}

	public static int InAppGetLoginStatus(){
		int result=0;
		if (TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface!=null){
			result=TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface.getLoginStatus();
		}
		return result;
	}

	public static final void InAppLogin(){
		if (BuildConfig.DEBUG) Log.d("krm_java","[IAPManager] Login inapp");
		if (TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface!=null){
		    TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface.login();
		}
	}

	public static void InAppLogout() {
		if (BuildConfig.DEBUG) Log.d("krm_java","[IAPManager] Logout inapp");
		if (TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface!=null){
		    TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface.logout();
		}
	}

    public static String GetInAppUserId(){
		if (TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface==null){
			// A fixed marker returned when there is no backend, which lets callers tell this case
			// apart from a real session id.
			return "NO_BILLING_ID";
		} else {
			return TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface.getSessionId();
		}
    }

    public static String GetInAppProduct(){
		String result="";
		if (TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface==null){
			result="";
		} else {
			result=TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface.getPurchaseToken();
			Log.d("krm_java","[IAPManager] GetInAppProduct : "+result);
		}
		return result;
    }

    public static String GetInAppValuesDeveloperPayload(){
		String result="";
		if (TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface==null){
			result="";
		} else {
			result=TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface.getDeveloperPayload();
			Log.d("krm_java","[IAPManager] GetInAppValuesDeveloperPayload : "+result);
		}
		return result;
    }

	/**
	 * Sets DEBUG to true, so the DEBUG-gated logs print from then on, and then starts the backend
	 * through InitInApp.
	 */
	public static final void variableMethod8(String filename) {
		//init
		BuildConfig.DEBUG = true;

		Log.d("krm_java","[IAPManager] initInapp");
		TalsatiaBridge.mOwnerActivity.iapManager.InitInApp(filename);
	}

	public static final void variableMethod81() {
		BuildConfig.DEBUG = true;

		Log.d("krm_java-TalsatiaBridge","[IAPManager] EndInApp)");
		if (TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface!=null){
		    TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface.clearSkus();
		}
	}

	public static final void variableMethod7(String product_id) {
		//verifyInapp
		if(BuildConfig.DEBUG)
			Log.d("krm_java",String.format("[IAPManager] verifyInapp(%s)",product_id));

		if (TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface!=null){
			TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface.verifyItem(product_id);
		}
	}

	/**
	 * All three arguments go unused; the only effect is the backend's onStop.
	 */
	public static final void variableMethod9(String purchaseName, int productSlot, String productName) {
		if (TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface!=null) {
				TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface.onStop();
		}
	}

	public static final void variableMethod3() {
		//RestoreAllInAppItems
		if (BuildConfig.DEBUG)
			Log.d("krm_java","[IAPManager] Restore all items");
			// This call runs whatever DEBUG is; only the log above depends on it, even though the
			// indentation suggests otherwise.
			TalsatiaBridge.mOwnerActivity.iapManager.RestoreAllInAppItems();
	}

	public static final void variableMethod2(String purchaseName) {
		//restoreInAppItem
		if (BuildConfig.DEBUG) Log.d("krm_java","[IAPManager]  onRestoreInAppItem"+purchaseName);
		TalsatiaBridge.mOwnerActivity.iapManager.RestoreInAppItem(purchaseName);
	}

	/**
	 * The arguments shift position: purchaseName becomes BuyInAppItem's product, productName
	 * becomes its purchaseName, and safeTid becomes securepayload.
	 */
	public static final void variableMethod(String purchaseName, String productName, String safeTid, String otherpayload) {
		//BuyInAppItem
		if (BuildConfig.DEBUG) Log.d("krm_java","[IAPManager] onBuyInAppItem "+purchaseName+" ProductName:"+ productName +" SafeTID:"+ safeTid +" ExtraData:"+ otherpayload);
		TalsatiaBridge.mOwnerActivity.iapManager.BuyInAppItem(purchaseName, productName, safeTid, otherpayload);
	}

	public static final void variableMethod4(int index, String sku) {
		//queues the result that is later passed to nativeFacebookApp
		BuildConfig.DEBUG=true;
		// When buyingItem is empty, the sku is queued as given. Otherwise a sku that differs is
		// replaced, so each queued pair carries buyingItem. Example: with buyingItem "gem", the
		// call (2,"coin") queues (2,"gem").
		if (sku.compareTo(buyingItem)==0 || buyingItem.compareTo("")==0){
			pairList.add(new Pair<Integer, String>(Integer.valueOf(index),sku));
		} else {
			if (BuildConfig.DEBUG){
				Log.d("krm_java","[IAPManager] This should not happen on release version");
			}
			pairList.add(new Pair<Integer, String>(Integer.valueOf(index),buyingItem));
		}
	}

	public static final void variableMethod6(){
		// remove(0) throws IndexOutOfBoundsException on an empty queue, so callers must check the
		// size first, as onDrawFrame does.
		Pair<Integer, String> pair = pairList.remove(0);
		nativeFacebookApp(pair.first,pair.second);
	}

	public static final void variableMethod5(String sku, boolean consumable) {
		//addInAppItem
		BuildConfig.DEBUG=true;
		// The sku is lower-cased before it is logged and before it reaches the backend, so
		// "Gem_Pack" and "gem_pack" both arrive as "gem_pack".
		Log.d("krm_java",String.format("[IAPManager] [variableMethod5] addInAppItem(%s)",sku.toLowerCase()));
		if (TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface!=null){
			TalsatiaBridge.mOwnerActivity.iapManager.mBillingInterface.addSku(sku.toLowerCase(),consumable);
		}
	}

}
