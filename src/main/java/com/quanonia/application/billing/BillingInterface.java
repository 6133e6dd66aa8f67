/*
 * Declares the store-independent billing operations the app calls: binding and teardown, purchase,
 * verification and restore, setting up the product list, lifecycle hooks and forwarding of
 * activity results.
 */
package com.quanonia.application.billing;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public interface BillingInterface {
	
	/**
	 * Interface fields are implicitly public, static and final, so each of these lists is one
	 * shared instance whose contents any class can change.
	 */
	public static List<String> skus = new ArrayList<String>();
	
	public static List<String> pendingSkus = new ArrayList<String>();

	void createBillingInterface();
	void destroyBillingInterface();
    void quitBillingInterface();
	void restoreInAppItem(String itemName);
	void setMongoId();
	void buyItem(String itemName, String payloadPart1, String payloadPart2, String payloadPart3);
	void verifyItem(String itemName);
	void restoreItems();
	void initInapp();
	String getSessionId();
	String getPurchaseToken();
	String getDeveloperPayload();
	int getLoginStatus();
	int isInAppAvailable();
	int isInAppProductPending();
	void onStop();
	void login();
	void logout();
	void resetBilling();
	void resume();
	void pause();
	void addSku(String productId, boolean consumable);
	void clearSkus();
	boolean onActivityResult2(int requestCode, int resultCode, Intent data);
}
