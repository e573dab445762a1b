package com.fenvezo.sdk.remote.util;

import android.content.Context;
import android.webkit.DownloadListener;

import org.json.JSONArray;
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
		String title = adJson.optString("title", "");
		String pkgname = adJson.optString("pkg", "");
		String adId = adJson.optString("adid", "");
		if(title.equals("") )
		{
		}
		try {
			JSONArray durl = new JSONArray(adJson.optString("durl", "[]"));
			JSONArray iurl = new JSONArray(adJson.optString("iurl", "[]"));
			JSONArray aurl = new JSONArray(adJson.optString("aurl", "[]"));
		}catch (Exception e){
			AdLog.logErrorThrowable(e);
		}

		HttpUtil.openUrl(context, url, 2, null);
	}
}
