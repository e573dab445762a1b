/*
 * Holds the native ad state for one slot and hands work to threads. The constructor and refresh
 * each start the shared NativeAdFetcher on a new thread, and reportImpression starts an
 * ImpressionReporter for each matching id. handleClick opens the click action on the UI thread.
 * pendingAds holds the latest batch as entries of id, impression and click, and displayedAds holds
 * the batch before it.
 */
package com.fenvezo.sdk.remote.core;

import android.content.Context;
import android.os.Looper;

import com.fenvezo.sdk.remote.NativeObject;
import com.fenvezo.sdk.remote.util.AdLog;
import com.fenvezo.sdk.remote.util.HttpUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAdLoader {

	/**
	 * NativeAdFetcher sets this for the length of a fetch, so refreshes that overlap it are
	 * dropped.
	 */
	AtomicBoolean refreshing = new AtomicBoolean(false);

	NativeObject nativeObject;
	String slotId;

	JSONObject adConfig = new JSONObject();
	JSONArray displayedAds = new JSONArray();
	JSONArray pendingAds = new JSONArray();
	boolean usingDisplayedAds = false;

	Runnable refreshTask = new NativeAdFetcher(this);

	public NativeAdLoader(NativeObject adObject, String adslotId) {
		this.nativeObject = adObject;
		this.slotId = adslotId;
		Thread thread = new Thread(refreshTask);
		thread.start();
	}

	public void refresh() {
		if (nativeObject != null || slotId != null) {
			AdLog.logDebug("nativead beging refresh ad");
			Thread thread = new Thread(refreshTask);
			thread.start();
		}
	}

	public void reportImpression(Context context, String id) {
		try {
			AdLog.logDebug("NativeAds.setAdImpression id:" + id);
			// Every entry with a matching id gets its own reporter thread, so duplicate ids send
			// duplicate impressions.
			for (int i = 0; i < pendingAds.length(); i++) {
				JSONObject cur = pendingAds.getJSONObject(i);
				if (cur.getString("id").equals(id)) {
					Thread thread = new Thread(new ImpressionReporter(this,
							cur, context));
					thread.start();
				}
			}
		} catch (Exception e) {
			AdLog.logDebug("NativeAds.setAdImpression error:" + e);
		}
	}

	public void handleClick(Context context, String id) {
		// Must be called on the main looper; on any other thread it prints to stderr and does
		// nothing.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			System.err.println("需在UI线程中调用该方法！");
			return;
		}
		AdLog.logDebug("NativeAds.setNativeAdClick id:" + id);
		JSONArray refer = usingDisplayedAds ? displayedAds : pendingAds;
		try {
			for (int i = 0; i < refer.length(); i++) {
				JSONObject cur = refer.getJSONObject(i);
				if (cur.getString("id").equals(id)) {
					JSONObject obj = cur.getJSONObject("click");
					HttpUtil.handleActionUrl(context, obj);
				}
			}
		} catch (Exception e) {
			AdLog.logDebug("NativeAds.setNativeAdClick error:" + e);
		}
	}

}
