/*
 * Tests HttpUtil.handleActionUrl, which turns a click's url and extra into an action. Act 1 opens
 * a landing page in the host's AppActivity, or in the browser when inapp is false. Act 2 downloads
 * an APK and installs it once DownloadReceiver reports completion. Other acts return a reason.
 * Each test starts AdServer and sets the host package first, because the landing-page intent names
 * the host's activity through it.
 */
package com.fenvezo.sdk.remote.core;

import static com.fenvezo.sdk.remote.Host.awaitRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.fenvezo.example.AppActivity;
import com.fenvezo.example.DownloadReceiver;
import com.fenvezo.sdk.remote.AdView;
import com.fenvezo.sdk.remote.App2Activity;
import com.fenvezo.sdk.remote.util.HttpUtil;
import com.fenvezo.sdk.remote.util.PrefsHelper;
import com.fenvezo.stubs.AdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickActionTest {
	Application app;

	@Before
	public void host() throws Exception {
		AdServer.start("stubs/inventory.json");
		AdView.setPackageName("com.fenvezo.example");
		app = RuntimeEnvironment.getApplication();
	}

	private JSONObject click(String url, String extra) throws Exception {
		// The extra goes in as a string holding JSON, not as a nested object, in the same shape
		// the page bridge sends.
		return HttpUtil.handleActionUrl(app, new JSONObject().put("url", url).put("extra", extra));
	}

	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void landingPageOpensInTheProxyActivityWithItsButtonsAndLinks() throws Exception {
		int monitors = AdServer.count("cm/lp");
		click("ads.adnet.example/landing/lp", "{\"act\":1,\"cmurl\":[\"http://ads.adnet.example/cm/lp\"]}");
		assertTrue(awaitRequests("cm/lp", monitors + 1));
		Intent intent = started();
		assertEquals("com.fenvezo.example.AppActivity", intent.getComponent().getClassName());
		// The intent carries the SDK class for AppActivity to build by reflection, plus the url
		// and the extra as text.
		assertEquals(App2Activity.class.getName(), intent.getStringExtra("remote_activity"));
		assertEquals("http://ads.adnet.example/landing/lp", intent.getStringExtra("url"));
		assertEquals(1, new JSONObject(intent.getStringExtra("extra")).getInt("act"));

		// Building AppActivity from that intent runs App2Activity. It puts a LoadingPageView in
		// the content frame, loads the page and draws both navigation buttons from bitmaps.
		AppActivity page = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
		LoadingPageView view = (LoadingPageView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://ads.adnet.example/landing/lp", shadowOf(view.webView).getLastLoadedUrl());
		assertNotNull(((BitmapDrawable) view.backButton.getBackground().getCurrent()).getBitmap());
		assertNotNull(((BitmapDrawable) view.forwardButton.getBackground().getCurrent()).getBitmap());

		// A tel: link is not loaded in the page; it starts ACTION_VIEW. The two intents are
		// compared through their URI forms.
		assertTrue(shadowOf(view.webView).getWebViewClient().shouldOverrideUrlLoading(view.webView, "tel:10086"));
		assertEquals(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:10086")).toUri(0), started().toUri(0));
		// A download in the page starts an activity for the downloaded URL.
		shadowOf(view.webView).getDownloadListener().onDownloadStart("http://ads.adnet.example/app.apk", "", "", "", 0);
		assertEquals(Uri.parse("http://ads.adnet.example/app.apk"), started().getData());
		// a link that no app on the device handles leaves the page as it is
		shadowOf(app).checkActivities(true);
		assertTrue(shadowOf(view.webView).getWebViewClient().shouldOverrideUrlLoading(view.webView, "geo:0,0"));
		assertFalse(page.isFinishing());

		// The SDK object consumes the back key, and the page finishes.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(page.isFinishing());
	}

	@Test
	public void landingPageOutsideTheAppOpensTheBrowser() throws Exception {
		click("ads.adnet.example/landing/out", "{\"act\":1,\"inapp\":false}");
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://ads.adnet.example/landing/out"), intent.getData());
	}

	@Test
	public void apkDownloadIsRecordedAndInstalledWhenComplete() throws Exception {
		// Act 2 enqueues the URL with DownloadManager and appends a record with the download id
		// and file path to the DOWNLIST array, so the newest record is last.
		click("http://ads.adnet.example/app.apk", "{\"act\":2,\"cmurl\":[]}");
		DownloadManager dm = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
		JSONArray downloads = PrefsHelper.getJsonArray(app, "DOWNLIST");
		JSONObject recorded = downloads.getJSONObject(downloads.length() - 1);
		long id = recorded.getLong("downloadid");
		assertEquals(Uri.parse("http://ads.adnet.example/app.apk"), shadowOf(shadowOf(dm).getRequest(id)).getUri());
		// The file name is the URL's md5 under Download/fenvezo, so the same URL always maps to
		// the same file.
		assertTrue(recorded.getString("filepath").endsWith("/Download/fenvezo/" + HttpUtil.md5("http://ads.adnet.example/app.apk") + ".apk"));

		Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// An id that has no record starts nothing.
		new DownloadReceiver().onReceive(app, complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1000));
		assertNull(started());
		// a download that failed has nothing to install
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
		new DownloadReceiver().onReceive(app, complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		assertNull(started());
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The intent still carries the id put on it just before, now with a successful status. The
		// install intent therefore starts with the APK MIME type and the downloaded file's URI.
		new DownloadReceiver().onReceive(app, complete);
		Intent install = started();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(dm.getUriForDownloadedFile(id), install.getData());
	}

	@Test
	public void anotherActIsNotHandled() throws Exception {
		// An unknown act gets a reason object back and starts no activity.
		assertEquals("{\"reason\":\"no action found\"}", click("http://ads.adnet.example/x", "{\"act\":7,\"cmurl\":[]}").toString());
		assertNull(started());
	}
}
