/*
 * Tests native ads: the JSON each ad carries, impressions and clicks addressed by ad id, refresh
 * and destroy, type and material checks, and the device id rule. Before each test, AdServer starts
 * and native-sample gets a capacity of 2 and a 300 x 250 size, which the request then carries.
 * listened builds a NativeObject on the application and records its event methods, and ready waits
 * for the first onAdReady.
 */
package com.fenvezo.sdk.remote.core;

import static com.fenvezo.sdk.remote.Host.await;
import static com.fenvezo.sdk.remote.Host.awaitRequests;
import static com.fenvezo.sdk.remote.Host.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.fenvezo.example.ExampleRun;
import com.fenvezo.example.MainActivity;
import com.fenvezo.sdk.remote.AdView;
import com.fenvezo.sdk.remote.NativeObject;
import com.fenvezo.stubs.AdServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
	final List<String> events = new CopyOnWriteArrayList<String>();

	@Before
	public void slotSettings() throws Exception {
		AdServer.start("stubs/inventory.json");
		AdView.setAdCapacity("native-sample", 2);
		AdView.setAdSize("native-sample", 300, 250);
	}

	private NativeObject listened(String slot, List<String> methods) {
		NativeObject ad = new NativeObject(RuntimeEnvironment.getApplication(), slot);
		ad.setListener(msg -> methods.add(msg.getData().getString("method")));
		return ad;
	}

	private NativeObject ready() throws Exception {
		NativeObject ad = listened("native-sample", events);
		assertTrue(ExampleRun.idleUntil(() -> events.contains("onAdReady"), 10000));
		return ad;
	}

	@Test
	public void nativeAdsArriveWithTheirFieldsAndTheHostReportsTheirImpressions() throws Exception {
		MainActivity activity = launch("native-sample", 4);
		Bundle ready = await(activity, "onAdReady");
		// onAdReady carries the ads as JSON text in rq_data. Each ad has a title, id, description,
		// image and logo URLs, an app name and a size.
		JSONArray ads = new JSONObject(ready.getString("rq_data")).getJSONArray("nativeAds");
		assertEquals(2, ads.length());
		JSONObject first = ads.getJSONObject(0);
		// The JSON text is compared whole, so the field order and the escaped slashes in the
		// output are part of the check.
		assertEquals("{\"title\":\"Title native1\",\"id\":\"native1\",\"desc1\":\"Description of native1\","
				+ "\"imgurl\":\"http:\\/\\/static.adnet.example\\/img\\/native1.png\","
				+ "\"logourl\":\"http:\\/\\/static.adnet.example\\/img\\/native1-logo.png\","
				+ "\"appname\":\"App native1\",\"w\":320,\"h\":480}", first.toString());
		assertEquals("native2", ads.getJSONObject(1).getString("id"));
		assertTrue(AdServer.count("\"slot\":\"native-sample\",\"adtype\":4,\"width\":300,\"height\":250,\"capacity\":2") > 0);
		// These impression requests come from MainActivity, which reports every ad it receives.
		assertTrue(awaitRequests("GET ads.example/imp/native1", 1));
		assertTrue(awaitRequests("GET ads.example/imp/native2", 1));
	}

	@Test
	public void impressionAndClickGoToTheAdWithThatId() throws Exception {
		AdView.setPackageName("com.fenvezo.example");
		NativeObject ad = ready();
		int first = AdServer.count("imp/native1");
		int second = AdServer.count("imp/native2");
		// Only the named ad's impression URL is requested, and the other ad's count stays the
		// same.
		ad.setAdImpression(RuntimeEnvironment.getApplication(), "native2");
		assertTrue(awaitRequests("imp/native2", second + 1));
		assertEquals(first, AdServer.count("imp/native1"));

		// a click off the UI thread is refused and the host's process lives on
		int clicks = AdServer.count("cm/native1");
		// Run and joined on a new thread, the call starts no activity.
		Thread background = new Thread(() -> ad.setNativeAdClick(RuntimeEnvironment.getApplication(), "native1"));
		background.start();
		background.join();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// On the test thread, which is Robolectric's main thread, the same click requests its
		// monitor and opens that ad's landing page.
		ad.setNativeAdClick(RuntimeEnvironment.getApplication(), "native1");
		assertTrue(awaitRequests("cm/native1", clicks + 1));
		assertEquals("http://ads.example/landing/native1",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void refreshAsksAgainAndDestroyStopsEverything() throws Exception {
		NativeObject ad = ready();
		int searches = AdServer.count("native-sample");
		// reFresh sends a new request for the slot. A second onAdReady follows, which puts its
		// last index above 0.
		ad.reFresh();
		assertTrue(awaitRequests("native-sample", searches + 1));
		assertTrue(ExampleRun.idleUntil(() -> events.lastIndexOf("onAdReady") > 0, 10000));

		// After onDestroy, refresh, impression and click all send nothing, as the unchanged size
		// of AdServer's log shows.
		ad.onDestroy();
		int requests = AdServer.received.size();
		ad.reFresh();
		ad.setAdImpression(RuntimeEnvironment.getApplication(), "native1");
		ad.setNativeAdClick(RuntimeEnvironment.getApplication(), "native1");
		Thread.sleep(500);
		assertEquals(requests, AdServer.received.size());
	}

	@Test
	public void slotOfAnotherTypeFails() throws Exception {
		// A splash slot asked for as native fails with the native-type message.
		MainActivity activity = launch("splash-sample", 4);
		assertEquals("please check you adslot,it's not native type!!", await(activity, "onAdFailed").getString("rq_reason"));
	}

	@Test
	public void slotsFetchedAtOnceEachAnswerAndAnAdWithoutMaterialFails() throws Exception {
		List<String> broken = new CopyOnWriteArrayList<String>();
		listened("native-sample", events);
		// Requests for two slots run together without mixing their answers, and the slot whose ad
		// lacks material fails on its own.
		listened("native-without-material", broken);
		assertTrue(ExampleRun.idleUntil(() -> events.contains("onAdReady") && !broken.isEmpty(), 10000));
		assertEquals("[onAdFailed]", broken.toString());
	}

	@Test
	public void requestCarriesTheDeviceIdOnlyWithThePhoneStatePermission() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The request carries the telephony id in the completed form that the count here looks
		// for.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("49015420323751");
		int withId = AdServer.count("\"imei\":\"490154203237518\"");
		int searches = AdServer.count("native-sample");
		new NativeObject(app, "native-sample");
		assertTrue(awaitRequests("native-sample", searches + 1));
		// Without READ_PHONE_STATE, no request adds an imei key at all.
		assertEquals(withId, AdServer.count("\"imei\""));

		// Once the permission is granted, the next request carries the completed id exactly once
		// more.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		new NativeObject(app, "native-sample");
		assertTrue(awaitRequests("native-sample", searches + 2));
		assertEquals(withId + 1, AdServer.count("\"imei\":\"490154203237518\""));
	}
}
