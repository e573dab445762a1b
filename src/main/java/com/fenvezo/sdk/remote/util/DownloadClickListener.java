/*
 * WebView download listener that sends every download URL to HttpUtil.openUrl with action 2. That
 * call fires a generic VIEW intent, so another app handles the file. adJson falls back to an empty
 * object when null is passed.
 */
package com.fenvezo.sdk.remote.util;

import android.content.Context;
import android.webkit.DownloadListener;

import org.json.JSONObject;

public class DownloadClickListener implements DownloadListener {
	Context context;
	JSONObject adJson=new JSONObject();
	public DownloadClickListener(Context context,JSONObject adJson){
		this.context = context;
		if(adJson!=null)
			this.adJson=adJson;
	}
	
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		HttpUtil.openUrl(context, url, 2, null);
	}
}
