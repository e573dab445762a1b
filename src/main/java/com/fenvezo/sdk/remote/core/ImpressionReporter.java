/*
 * Sends one ad's impression pings off the calling thread: run reads the "impression" array of a
 * pendingAds entry built by NativeAdFetcher and fires one asynchronous GET per URL.
 */
package com.fenvezo.sdk.remote.core;

import android.content.Context;

import com.fenvezo.sdk.remote.util.AdLog;
import com.fenvezo.sdk.remote.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 汇报展现数据
class ImpressionReporter implements Runnable {

	final NativeAdLoader loader;
	final JSONObject adInfo;
	final Context context;

	ImpressionReporter(NativeAdLoader loader, JSONObject adInfo,
			Context context) {
		this.loader = loader;
		this.adInfo = adInfo;
		this.context = context;
	}

	public void run() {
		try {
			// A missing key or a non-array value throws JSONException, so nothing is sent and only
			// a log line remains.
			JSONArray impressionUrls = adInfo.getJSONArray("impression");
			for (int i = 0; i < impressionUrls.length(); i++) {
				HttpUtil.httpGetAsync(context, impressionUrls.get(i).toString());
			}
		} catch (JSONException e) {
			AdLog.logErrorThrowable(e);
		}
	}
}
