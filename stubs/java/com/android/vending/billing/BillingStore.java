/*
 * Plain stand-in for the Play Store's billing service on this device (behind IInAppBillingService). It
 * answers unpaid: nothing is owned, SKU details are priced in the device's currency, and a purchase
 * cannot be paid, so its checkout ends cancelled (RESULT_CANCELED, RESPONSE_CODE 1). Only a test may
 * call setPaid(true); checkout then succeeds and the purchase stays owned until it is consumed.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingStore extends IInAppBillingService.Stub {
	static final int OK = 0, USER_CANCELED = 1, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
	static final long PRICE_MICROS = 990000L;

	private static BillingStore store;
	private static volatile boolean paid = false;

	/** Owned purchases (purchase data) by sku. */
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	/** The purchase the last buy intent was handed out for, until its checkout ends. */
	private JSONObject pending;

	static synchronized BillingStore store() {
		if (store == null) store = new BillingStore();
		return store;
	}

	/** For tests only: whether the player can pay. The default is false. */
	public static void setPaid(boolean canPay) {
		paid = canPay;
	}

	/**
	 * Ends the checkout of the last buy intent as the purchase screen does: fills data with the
	 * response and returns the activity result code to hand to onActivityResult.
	 */
	public static int checkout(Intent data) {
		return store().finish(data);
	}

	private synchronized int finish(Intent data) {
		JSONObject purchase = pending;
		pending = null;
		if (!paid || purchase == null) {
			data.putExtra("RESPONSE_CODE", USER_CANCELED);
			return Activity.RESULT_CANCELED;
		}
		put(purchase, "orderId", "GPA." + UUID.randomUUID(), "purchaseTime", System.currentTimeMillis(),
				"purchaseState", 0, "purchaseToken", UUID.randomUUID().toString());
		owned.put(purchase.optString("productId"), purchase);
		data.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase.toString())
				.putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
		return Activity.RESULT_OK;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		NumberFormat format = NumberFormat.getCurrencyInstance();
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			details.add(put(new JSONObject(), "productId", sku, "type", type, "price", format.format(PRICE_MICROS / 1e6),
					"price_amount_micros", PRICE_MICROS, "price_currency_code", format.getCurrency().getCurrencyCode(),
					"title", sku, "description", sku).toString());
		}
		Bundle result = response(OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		if (owned.containsKey(sku)) return response(ITEM_ALREADY_OWNED);
		pending = put(new JSONObject(), "packageName", packageName, "productId", sku, "developerPayload", developerPayload);
		Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("sku", sku);
		Bundle result = response(OK);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0, purchase,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return result;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
			skus.add(entry.getKey());
			data.add(entry.getValue().toString());
			signatures.add(sign(entry.getValue().toString()));
		}
		Bundle result = response(OK);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
			if (entry.getValue().optString("purchaseToken").equals(purchaseToken)) {
				owned.remove(entry.getKey());
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", code);
		return result;
	}

	private static JSONObject put(JSONObject object, Object... pairs) {
		try {
			for (int i = 0; i < pairs.length; i += 2) object.put((String) pairs[i], pairs[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return object;
	}

	/** The store's signature of purchase data: a SHA-256 digest in Base64. */
	private static String sign(String purchaseData) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
