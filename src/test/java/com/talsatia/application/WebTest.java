/*
 * Drives WebManager's overlay web pages: opening by URL, sizing, HTML capture through the HTMLOUT
 * JavaScript interface, link handling reported to the engine through nativeURLCallback, external
 * opening, and closing by back or by id. Pages live in activity.overlayLayout, which is the last
 * child of contentLayout while a page is shown and leaves it when the last page closes.
 */
package com.talsatia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

	private static int open(String url) {
		int id = WebManager.Open(url, false);
		// Opening completes on the main looper, so 250 ms of it are run before the page is looked
		// up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		return id;
	}

	@Test
	public void enginesPageLoadsResizesKeepsItsHtmlAndAsksTheEngineAboutLinks() {
		MainActivity activity = Host.start();
		int id = open("about:blank#a\n");
		WebView view = (WebView) activity.overlayLayout.getChildAt(0);
		assertEquals(activity.overlayLayout, activity.contentLayout.getChildAt(activity.contentLayout.getChildCount() - 1));
		// The trailing newline is cut from the URL before loading.
		assertEquals("about:blank#a", shadowOf(view).getLastLoadedUrl());

		WebManager.SetSize(id, 10, 20, 300, 200);
		assertEquals(300, view.getLayoutParams().width);

		WebViewClient client = shadowOf(view).getWebViewClient();
		client.onPageFinished(view, "about:blank#a");
		// A finished page loads a script that passes its HTML to HTMLOUT; the test then calls
		// processHTML directly, as that script would.
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
		((PageJsBridge) shadowOf(view).getJavascriptInterface("HTMLOUT")).processHTML("<head><p>7</p></head>");
		assertEquals("<head><p>7</p></head>", WebManager.GetHTML(id));

		assertTrue(client.shouldOverrideUrlLoading(view, "about:blank#b"));
		// A link is reported as the page id and URL, and the page then loads it itself.
		assertEquals(id + " about:blank#b", Host.last("nativeURLCallback"));
		assertEquals("about:blank#b", shadowOf(view).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(view, "krm://done");
		Host.idle();
		assertEquals(id + " krm://_on_finish", Host.last("nativeURLCallback"));
		assertEquals(-1, activity.contentLayout.indexOfChild(activity.overlayLayout));

		shadowOf(activity).clearNextStartedActivities();
		// Opening externally still takes the next id and starts an ACTION_VIEW activity for the
		// URL.
		assertEquals(id + 1, WebManager.Open("market://details?id=x", true));
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shown.getAction());
		assertEquals("market://details?id=x", shown.getDataString());
		NetworkUtils.OpenURL("market://search?q=y", true);
		assertEquals("market://search?q=y", shadowOf(activity).getNextStartedActivity().getDataString());
		NetworkUtils.OpenURL("about:blank", false);
		// OpenURL with false opens the page in the overlay instead.
		assertEquals(1, activity.overlayLayout.getChildCount());
	}

	@Test
	public void backClosesOnlyPagesAllowingItAndCloseEndsAPageById() {
		MainActivity activity = Host.start();
		int first = open("about:blank");
		int second = open("about:blank");
		WebManager.CloseWithBackButton(first, false);
		assertTrue(activity.webManager.onBackPressed());
		assertEquals(second + " krm://close", Host.engine("nativeURLCallback").get(0));
		assertEquals(second + " krm://_on_finish", Host.last("nativeURLCallback"));
		assertEquals(1, activity.overlayLayout.getChildCount());
		// With only a page that refuses back left, back is not handled.
		assertFalse(activity.webManager.onBackPressed());

		WebManager.Close(first);
		assertEquals(first + " krm://_on_finish", Host.last("nativeURLCallback"));
		assertEquals(-1, activity.contentLayout.indexOfChild(activity.overlayLayout));
	}
}
