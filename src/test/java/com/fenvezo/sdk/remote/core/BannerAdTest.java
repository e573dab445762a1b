/*
 * Tests the banner end to end against AdServer: first show and event order, rotation over looper
 * time, wrong and unknown slots, clicks through the page's script bridge, preload filling the
 * shared queue, destroy, and the debug switch. The static BannerAdView.adQueue outlives each test,
 * so it is cleared first. The capacity of banner-sample is set to 2, so the request carries it.
 * After each test the host's ad is destroyed so its rotation stops before the next test.
 */
package com.fenvezo.sdk.remote.core;

import static com.fenvezo.sdk.remote.Host.await;
import static com.fenvezo.sdk.remote.Host.awaitRequests;
import static com.fenvezo.sdk.remote.Host.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.fenvezo.example.ExampleRun;
import com.fenvezo.example.MainActivity;
import com.fenvezo.sdk.remote.AdView;
import com.fenvezo.sdk.remote.util.AdLog;
import com.fenvezo.stubs.AdServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
	MainActivity activity;

	@Before
	public void emptyQueue() {
		BannerAdView.adQueue.clear();
		AdView.setAdCapacity("banner-sample", 2);
	}

	@After
	public void destroy() {
		if (activity != null) {
			activity.adView.onDestroyAd();
		}
	}

	private String shownUrl() {
		// The banner's first child is its WebView. Robolectric records the last URL it loaded,
		// which for a snippet is the javascript: call that injects it.
		return shadowOf((WebView) activity.adView.getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void bannerShowsTheServedSnippetsAndRotatesThem() throws Exception {
		activity = launch("banner-sample", 1);
		await(activity, "onAdShow");
		// The order is ready, then switch, then show; the trailing space comes from methods().
		assertEquals("onAdReady onAdSwitch onAdShow ", activity.methods());
		assertTrue(shownUrl().startsWith("javascript:refreshIframe(\"<a href=\\\"http://ads.adnet.example/landing/banner1"));
		// the layout's size (320 x 48 dp on this screen) and the capacity go into the request
		assertTrue(AdServer.count("\"slot\":\"banner-sample\",\"adtype\":1,\"width\":320,\"height\":48,\"capacity\":2") > 0);

		// Thirty seconds of looper time covers one rotation: the second ad is shown and exactly
		// one more switch and show arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(shownUrl().contains("landing/banner2"));
		// the snippet's backslash stays a backslash inside the script's string
		assertTrue(shownUrl().contains("alt=\\\"a\\\\b\\\""));
		assertEquals("onAdReady onAdSwitch onAdShow onAdSwitch onAdShow ", activity.methods());
	}

	@Test
	public void slotOfAnotherTypeOrUnknownSlotFails() throws Exception {
		activity = launch("banner-holds-splash", 1);
		// The reason texts are the SDK's own strings, compared exactly. The first ad is destroyed
		// before the second launch so only one of them runs.
		assertEquals("please check you adslot,it's not banner type!!", await(activity, "onAdFailed").getString("rq_reason"));
		activity.adView.onDestroyAd();

		activity = launch("no-such-slot", 1);
		// An unknown slot fails with its own reason and never reports ready.
		assertEquals("on ad returned!!", await(activity, "onAdFailed").getString("rq_reason"));
		assertFalse(activity.methods().contains("onAdReady"));
	}

	@Test
	public void clickInThePageRunsTheClickAction() throws Exception {
		activity = launch("banner-sample", 1);
		await(activity, "onAdShow");
		WebView webView = (WebView) activity.adView.getChildAt(0);
		// The bridge object is fetched by name and called as page script would call it. The click
		// JSON's extra is itself JSON text holding act 1 and one monitor URL.
		JsInterface page = (JsInterface) shadowOf(webView).getJavascriptInterface("FENVEZO");
		page.doAction("{\"url\":\"http://ads.adnet.example/landing/banner1\","
				+ "\"extra\":\"{\\\"act\\\":1,\\\"cmurl\\\":[\\\"http://ads.adnet.example/cm/banner1\\\"]}\"}");
		await(activity, "onAdClick");
		// The monitor URL is requested, and the landing page opens in the host's AppActivity.
		assertTrue(awaitRequests("GET ads.adnet.example/cm/banner1", 1));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.fenvezo.example.AppActivity", started.getComponent().getClassName());
	}

	@Test
	public void preloadSavesTheUserAgentAndFillsTheQueueBeforeTheFirstAdView() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AdServer.start("stubs/inventory.json");
		// The expected user agent is a plain WebView's. Counting the requests that carry it before
		// and after shows that preload sends exactly one.
		String userAgent = "UA=" + new WebView(context).getSettings().getUserAgentString() + " {";
		int requests = AdServer.count(userAgent);
		AdView.onPreLoad(context, "banner-sample");
		assertTrue(ExampleRun.idleUntil(() -> !BannerAdView.adQueue.isEmpty(), 10000));
		assertEquals(requests + 1, AdServer.count(userAgent));

		// the slot's first AdView shows the preloaded ads without a request of its own
		int searches = AdServer.count("search.shtml");
		activity = launch("banner-sample", 1);
		// Half a real second with no new search.shtml request shows the view used the queued ads
		// instead of fetching its own.
		Thread.sleep(500);
		assertEquals(searches, AdServer.count("search.shtml"));
		await(activity, "onAdShow");
		assertTrue(shownUrl().contains("landing/banner1"));

		// preload keeps nothing for a slot set to another type
		BannerAdView.adQueue.clear();
		// With type 2 stored, preload creates no view, so AdServer never sees the slot.
		AdView.setAdType("splash-preload", 2);
		AdView.onPreLoad(context, "splash-preload");
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		assertEquals(0, AdServer.count("splash-preload"));
	}

	@Test
	public void destroyStopsRotationAndEvents() throws Exception {
		activity = launch("banner-sample", 1);
		await(activity, "onAdShow");
		activity.adView.onDestroyAd();
		int requests = AdServer.count("search.shtml");
		// Ninety seconds of looper time would span several rotations. Unchanged events and
		// search.shtml counts show that destroy stopped both.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		assertEquals("onAdReady onAdSwitch onAdShow ", activity.methods());
		assertEquals(requests, AdServer.count("search.shtml"));
	}

	@Test
	public void debugSettingLetsDebugLinesThrough() {
		AdView.setDebug(true);
		// AdLog.logDebug returns -1 when it drops a line and a non-negative value when it writes
		// one.
		assertTrue(AdLog.logDebug("debug on") >= 0);
		AdView.setDebug(false);
		assertEquals(-1, AdLog.logDebug("debug off"));
	}
}
