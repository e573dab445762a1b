/*
 * Runnable that fires one GET per element of a JSON array. Each element is handed to
 * HttpUtil.httpGetAsync, which starts its own thread, so run() returns without waiting for any
 * request. An element that fails to read is logged and skipped.
 */
package com.fenvezo.sdk.remote.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

final class BatchDownloadTask implements Runnable {
	
	final JSONArray urls;
	final Context context;

	BatchDownloadTask(JSONArray urls,Context context){
		this.urls = urls;
		this.context = context;
	}

	public void run() {
		for (int i = 0; i < urls.length(); i++)
			try {
				HttpUtil.httpGetAsync(context,urls.get(i).toString());
			} catch (JSONException e) {
				AdLog.logErrorThrowable(e);
			}
	}
}
