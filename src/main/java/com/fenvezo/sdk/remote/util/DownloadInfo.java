/*
 * Record of one APK download. It is built from the click URL and the ad's "extra" JSON when the
 * download is enqueued, written to the stored download list by toJson, and rebuilt from that
 * stored form by the second constructor. The two sources use different keys:
 * "package_name"/"title" in extra versus "pkgname"/"appname" when stored. toJson stores the MD5 of
 * the click URL under "curl", so a rebuilt record's clickUrl holds that hash.
 */
package com.fenvezo.sdk.remote.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfo {

	String clickUrl;
	String filePath;
	long startTime;
	long downloadId;
	String appName;
	String packageName;
	JSONArray downloadUrls = null;
	JSONArray imageUrls = null;
	JSONArray adUrls = null;

	public DownloadInfo(String clickUrl, JSONObject extra, String filepath, long downloadid) {
		this.clickUrl = clickUrl;
		this.filePath = filepath;
		this.startTime = System.currentTimeMillis();
		this.downloadId = downloadid;		
		try {
			// Each URL list is a JSON string inside extra, and a missing key yields an empty
			// array. A malformed value throws here, which leaves this and every later field in the
			// block null.
			this.downloadUrls = new JSONArray(extra.optString("durl", "[]"));
			this.imageUrls = new JSONArray(extra.optString("iurl", "[]"));
			this.adUrls = new JSONArray(extra.optString("aurl", "[]"));
			this.packageName = extra.optString("package_name", "");
			this.appName = extra.optString("title", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public DownloadInfo(JSONObject infos) {
		// With null input, every field keeps its default: null references and zero times and ids.
		if (infos != null) {
			this.clickUrl = infos.optString("curl", "");
			this.filePath = infos.optString("filepath", "");
			this.startTime = infos.optLong("starttime", 0);
			this.downloadId = infos.optLong("downloadid", 0);
			try {
				this.downloadUrls = new JSONArray(infos.optString("durl", "[]"));
				this.imageUrls = new JSONArray(infos.optString("iurl", "[]"));
				this.adUrls = new JSONArray(infos.optString("aurl", "[]"));
				this.packageName = infos.optString("pkgname", "");
				this.appName = infos.optString("appname", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public JSONObject toJson() {
		JSONObject temp = new JSONObject();
		try {
			temp.put("curl", HttpUtil.md5(this.clickUrl)).put("filepath", this.filePath).put("starttime", this.startTime).put("downloadid", this.downloadId).put("pkgname", this.packageName)
					.put("appname", this.appName).put("durl", this.downloadUrls).put("iurl", this.imageUrls).put("aurl", this.adUrls);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temp;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public float getDownloadId() {
		return downloadId;
	}
}
