/*
 * Drives the example activity under Robolectric to check the splash ad's life cycle: it shows full
 * size and reports an impression, it dismisses on a timer, a click sends a tracking request, early
 * removal and destroy work, and a slot of another type fails. Each test launches the activity and
 * waits for a callback. It then moves the main looper's clock forward, so timed work runs without
 * real waiting, and compares the activity's space-separated log of callbacks.
 */
package com.fenvezo.sdk.remote.core;

import static com.fenvezo.sdk.remote.Host.await;
import static com.fenvezo.sdk.remote.Host.awaitRequests;
import static com.fenvezo.sdk.remote.Host.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.fenvezo.example.MainActivity;
import com.fenvezo.stubs.AdServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

	@Test
	public void splashShowsFullSizeReportsImpressionsAndDismissesAfterThreeSeconds() throws Exception {
		MainActivity activity = launch("splash-sample", 2);
		await(activity, "onAdShow");
		assertEquals("onAdReady onAdShow ", activity.methods());
		SplashAdView splash = (SplashAdView) activity.adView.getChildAt(0);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertNotNull(splash.imageView.getDrawable());
		assertTrue(awaitRequests("GET ads.adnet.example/imp/splash1", 1));

		// Idling 2500 ms and then 600 ms more brackets the three-second dismissal: at 2.5 s no
		// dismiss callback has fired, at 3.1 s it has and the ad view is detached.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertFalse(activity.methods().contains("onAdDismissed"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("onAdReady onAdShow onAdDismissed ", activity.methods());
		assertNull(activity.adView.getParent());
	}

	@Test
	public void clickRunsTheClickActionAndRemoveDismissesEarly() throws Exception {
		MainActivity activity = launch("splash-sample", 2);
		await(activity, "onAdShow");
		// The server's request log is static and lasts the whole JVM, so the check asks for one
		// more click request than already recorded, not a fixed total.
		int clicks = AdServer.count("cm/splash1");
		activity.adView.getChildAt(0).performClick();
		await(activity, "onAdClick");
		assertTrue(awaitRequests("cm/splash1", clicks + 1));

		activity.adView.removeInterstial();
		// idle() runs only tasks already due without advancing the clock, so the dismissal here
		// comes from the removal, not the timer.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("onAdReady onAdShow onAdClick onAdDismissed ", activity.methods());
	}

	@Test
	public void destroyStopsTheDismissAndReleasesTheBitmap() throws Exception {
		MainActivity activity = launch("splash-sample", 2);
		await(activity, "onAdShow");
		SplashAdView splash = (SplashAdView) activity.adView.getChildAt(0);
		activity.adView.onDestroyAd();
		// Five seconds is well past the three-second dismissal, so a missing onAdDismissed shows
		// destroy stopped the timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("onAdReady onAdShow ", activity.methods());
		assertEquals(0, activity.adView.getChildCount());
		assertNull(splash.adBitmap);
	}

	@Test
	public void slotOfAnotherTypeFails() throws Exception {
		MainActivity activity = launch("interstitial-sample", 2);
		// The reason must match the SDK's text exactly, character for character.
		assertEquals("please check you adslot,it's not splash type!!", await(activity, "onAdFailed").getString("rq_reason"));
	}
}
