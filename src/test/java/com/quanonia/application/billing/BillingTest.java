/*
 * Exercises in-app billing from the engine's IAPManager calls, through GoogleBillingInterface, to
 * the billing service whose paid flag and checkout BillingStore controls. Store work runs on
 * threads of the billing package that post back to the main looper, so each step is followed by
 * settle. Failures do not reach the engine at once: they are queued in IAPManager.pairList and
 * handed to nativeFacebookApp on the next frame. The After method consumes every owned purchase
 * and clears the queue and the paid flag, so one test's purchases do not show up in the next.
 */
package com.quanonia.application.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.BillingStore;
import com.android.vending.billing.IInAppBillingService;
import com.talsatia.application.Host;
import com.talsatia.application.IAPManager;
import com.talsatia.application.MainActivity;
import com.talsatia.application.TalsatiaBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	/** Waits (bounded) until no billing thread runs and the main looper has run what they posted. */
	private static void settle() throws InterruptedException {
		// Five rounds are used because a runnable posted to the looper may start another billing
		// thread. Each thread gets at most five seconds per round.
		for (int round = 0; round < 5; round++) {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getClass().getName().startsWith("com.quanonia.application.billing.")) thread.join(5000);
			}
			Host.idle();
		}
	}

	/** Buys sku as the engine does and ends its checkout as the store's purchase screen does. */
	private static void buy(MainActivity activity, String sku) throws InterruptedException {
		// Arguments after the sku end up in the developer payload, joined by semicolons, as the
		// paid purchase test shows.
		IAPManager.variableMethod(sku, "Gold", "tid7", "extra");
		settle();
		// The purchase must have been started as an IntentSender request with code 1001, and the
		// result is returned under that same code.
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		Intent data = new Intent();
		// checkout fills data and returns the result code, as the store's purchase screen would.
		int code = BillingStore.checkout(data);
		activity.onActivityResult(1001, code, data);
		settle();
	}

	@After
	public void emptyTheStore() throws Exception {
		BillingStore.setPaid(false);
		IAPManager.pairList.clear();
		IInAppBillingService store = IInAppBillingService.Stub.asInterface(IInAppBillingService.Stub.storeBinder());
		// Owned purchases are queried with API version 3 and each is consumed by its
		// purchaseToken, leaving the store empty for the next test.
		Bundle owned = store.getPurchases(3, "", "inapp", null);
		for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
			store.consumePurchase(3, "", new JSONObject(data).getString("purchaseToken"));
		}
	}

	@Test
	public void initSendsProductDetailsAndAnUnpaidPurchaseFailsThroughTheFrameQueue() throws Exception {
		MainActivity activity = Host.start();
		// The product is registered as "Gold_Pack" but its details come back with the id
		// gold_pack, lower-cased, in all three name fields.
		IAPManager.variableMethod5("Gold_Pack", true);
		IAPManager.variableMethod8("");
		settle();
		assertEquals("gold_pack gold_pack gold_pack $0.99 0.99 USD true 990000", Host.last("nativeSendInAppProduct"));

		buy(activity, "gold_pack");
		// With the store unpaid the purchase fails, but nothing reaches the engine until a frame
		// is rendered.
		assertTrue(Host.engine("nativeFacebookApp").isEmpty());
		TalsatiaBridge.Render();
		assertEquals("1 gold_pack", Host.last("nativeFacebookApp"));
		assertEquals(0, IAPManager.inAppProductPending());

		IAPManager.variableMethod81();
		IAPManager.variableMethod8("");
		settle();
		// After variableMethod81, a second init sends no new product details, so the count stays
		// at one.
		assertEquals(1, Host.engine("nativeSendInAppProduct").size());
	}

	@Test
	public void buyWithoutTheStoreConnectionFailsAndBindsAgain() throws Exception {
		MainActivity activity = Host.start();
		GoogleBillingInterface billing = (GoogleBillingInterface) activity.iapManager.mBillingInterface;
		// Dropping the service connection makes the purchase fail through the frame queue, and the
		// interface binds the service again.
		billing.billingService = null;
		IAPManager.variableMethod("gems", "Gold", "tid7", "extra");
		settle();
		TalsatiaBridge.Render();
		assertEquals("1 gems", Host.last("nativeFacebookApp"));
		assertTrue(billing.billingService != null);
	}

	@Test
	public void frameDrainsTheQueueInOrderAndALastItemIsFollowedByAnEmptyOne() throws Exception {
		Host.start();
		IAPManager.variableMethod4(4, "a");
		IAPManager.variableMethod4(3, "b");
		// One frame empties the whole queue in the order items were added.
		TalsatiaBridge.mOwnerActivity.iapManager.onDrawFrame();
		assertEquals(Arrays.asList("4 a", "3 b"), Host.engine("nativeFacebookApp"));
		assertTrue(IAPManager.pairList.isEmpty());

		long deadline = System.currentTimeMillis() + 8000;
		while (IAPManager.pairList.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20);
		TalsatiaBridge.mOwnerActivity.iapManager.onDrawFrame();
		// The refilled item carries code 3 and empty text.
		assertEquals("3 ", Host.last("nativeFacebookApp"));
	}

	@Test
	public void initAsksForEveryProductInBatchesAndDetailsGoWithAndWithoutMicros() throws Exception {
		Host.start();
		for (String sku : "a b c d e f".split(" ")) IAPManager.variableMethod5(sku, true);
		IAPManager.variableMethod8("");
		settle();
		List<String> ids = new ArrayList<String>();
		// Details may arrive in any order across batches, so only the first letter of each is kept
		// and the list is sorted before comparing.
		for (String product : Host.engine("nativeSendInAppProduct")) ids.add(product.substring(0, 1));
		Collections.sort(ids);
		assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f"), ids);

		// With price_amount_micros set, the amount shown is 1499999 micros, which is 1.499999,
		// rounded to two decimals as 1.50; the flag is true and the micros are passed on.
		GoogleBillingInterface.addSkuFromJson("{\"productId\":\"p\",\"title\":\"T\",\"description\":\"D\",\"price\":\"$1.50\","
				+ "\"price_amount_micros\":1499999,\"price_currency_code\":\"USD\"}");
		assertEquals("p T D $1.50 1.50 USD true 1499999", Host.last("nativeSendInAppProduct"));
		// Without micros, the price string is used as given, the flag is false and the micros
		// field is -1.
		GoogleBillingInterface.addSkuFromJson("{\"productId\":\"p\",\"title\":\"T\",\"description\":\"D\",\"price\":\"1,99 €\"}");
		assertEquals("p T D 1,99 € x1,99 € false -1", Host.last("nativeSendInAppProduct"));
	}

	@Test
	public void paidPurchaseIsReceivedThenVerifiedAndConsumed() throws Exception {
		MainActivity activity = Host.start();
		BillingStore.setPaid(true);
		IAPManager.variableMethod5("gold_pack", true);
		buy(activity, "gold_pack");
		String receipt = Host.last("nativeReceiptReceived");
		// The receipt is the sku followed by the purchase JSON.
		assertTrue(receipt, receipt.startsWith("gold_pack {"));
		assertEquals(1, IAPManager.inAppProductPending());
		assertEquals("Gold;tid7;extra", IAPManager.GetInAppValuesDeveloperPayload());
		assertEquals("gold_pack", IAPManager.GetInAppProduct());

		// Bought again while still owned: the store refuses a new checkout and the owned receipt is delivered again.
		IAPManager.variableMethod("gold_pack", "Gold", "tid7", "extra");
		settle();
		// The same receipt string is delivered twice: once from the checkout and once for the
		// repeat buy.
		assertEquals(Arrays.asList(receipt, receipt), Host.engine("nativeReceiptReceived"));

		IAPManager.variableMethod7("gold_pack");
		settle();
		// Verifying consumes the purchase and clears the pending product.
		assertEquals("0 gold_pack", Host.last("nativeInappVerification"));
		assertEquals(0, IAPManager.inAppProductPending());
	}

	@Test
	public void restoreDeliversOwnedItemsConsumesConsumablesAndEndsEmpty() throws Exception {
		MainActivity activity = Host.start();
		BillingStore.setPaid(true);
		// The sword is registered with false and the gems with true; on restore only the sword is
		// delivered.
		IAPManager.variableMethod5("sword", false);
		IAPManager.variableMethod5("gems", true);
		buy(activity, "sword");
		buy(activity, "gems");

		IAPManager.variableMethod3();
		settle();
		assertEquals(2, Host.engine("nativeProductRestored").size());
		assertTrue(Host.engine("nativeProductRestored").get(0).startsWith("sword {"));
		// Restore ends with an entry of two spaces, that is, empty fields, and verifies nothing.
		assertEquals("  ", Host.last("nativeProductRestored"));
		assertTrue(Host.engine("nativeInappVerification").isEmpty());

		Host.clearEngine();
		IAPManager.variableMethod2("gems");
		settle();
		// Asking for the already consumed gems yields only that empty end entry.
		assertEquals(Arrays.asList("  "), Host.engine("nativeProductRestored"));
		IAPManager.variableMethod2("sword");
		settle();
		// Index 1 is the sword's receipt; index 0 is the empty entry left from the gems request.
		assertTrue(Host.engine("nativeProductRestored").get(1).startsWith("sword {"));
	}
}
