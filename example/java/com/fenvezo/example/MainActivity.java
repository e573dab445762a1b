/*
 * Acts as the sample host. onCreate sets the SDK's package name and preload, then builds either a
 * NativeObject (type 4) or an AdView that fills the content frame; both report to onEvent. onEvent
 * keeps every event Bundle, shows an interstitial once it is ready and reports an impression for
 * each native ad it receives. Tests read events from other threads, which is why the list is
 * copy-on-write.
 */
package com.fenvezo.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.widget.FrameLayout;

import com.fenvezo.sdk.remote.AdView;
import com.fenvezo.sdk.remote.NativeObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// The host app: creates the ad named by its extras "slot" and "type" (1 banner, 2 splash,
// 3 interstitial, 4 native) and prints each event the SDK sends.
public class MainActivity extends Activity {
	public final List<Bundle> events = new CopyOnWriteArrayList<Bundle>();
	public AdView adView;
	public NativeObject nativeObject;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String slot = getIntent().getStringExtra("slot");
		type = getIntent().getIntExtra("type", 1);
		// The package name is set before any ad exists. ClickActionTest's landing-page intent
		// names the host's AppActivity under this package.
		AdView.setPackageName("com.fenvezo.example");
		AdView.onPreLoad(this);
		FrameLayout content = new FrameLayout(this);
		setContentView(content);
		// A native ad has no view of its own, so only the other types are added to the layout,
		// filling it.
		if (type == 4) {
			nativeObject = new NativeObject(this, slot);
			nativeObject.setListener(this::onEvent);
		} else {
			adView = new AdView(this, type, slot);
			adView.setListener(this::onEvent);
			content.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	private boolean onEvent(Message msg) {
		Bundle data = msg.getData();
		String method = data.getString("method");
		events.add(data);
		System.out.println("[host] " + method + " " + data.getString("rq_reason", "") + data.getString("rq_data", ""));
		// Type 3 shows the interstitial as soon as it is ready. runOnUiThread runs the call
		// directly when already on the UI thread and posts it otherwise.
		if ("onAdReady".equals(method) && type == 3) {
			runOnUiThread(adView::showInterstialAd);
		} else if ("onAdReady".equals(method) && type == 4) {
			try {
				// rq_data holds JSON text with a nativeAds array, and each element's id is passed
				// back as an impression. A malformed payload is only printed and ends the loop at
				// that point.
				JSONArray ads = new JSONObject(data.getString("rq_data")).getJSONArray("nativeAds");
				for (int i = 0; i < ads.length(); i++) {
					nativeObject.setAdImpression(this, ads.getJSONObject(i).getString("id"));
				}
			} catch (Exception e) {
				System.out.println("[host] bad native data: " + e);
			}
		}
		return true;
	}

	// the methods of the events received so far, in order
	public String methods() {
		StringBuilder sb = new StringBuilder();
		for (Bundle event : events) {
			sb.append(event.getString("method")).append(' ');
		}
		return sb.toString();
	}
}
