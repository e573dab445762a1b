/*
 * Runs one fetch of native ads for NativeAdLoader on a background thread. It posts a request built
 * for ad type 4 and the loader's slot, then parses each returned ad's native_material. Per-ad
 * impression and click data go into loader.pendingAds, and the display fields go to the listener's
 * onAdReady as a JSON string; failures go to onAdFailed. The loader's refreshing flag makes
 * overlapping runs return at once and is cleared when parsing ends.
 */
package com.fenvezo.sdk.remote.core;

import com.fenvezo.sdk.remote.util.AdLog;
import com.fenvezo.sdk.remote.util.AdUtils;
import com.fenvezo.sdk.remote.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

class NativeAdFetcher implements Runnable {

	final NativeAdLoader adLoader;

	NativeAdFetcher(NativeAdLoader adLoader) {
		this.adLoader = adLoader;
	}

	public void run() {
		// 正在刷新时不会继续刷新
		if (adLoader.refreshing.getAndSet(true)) {
			return;
		}

		// While this fetch runs, clicks resolve against the previous batch: pendingAds moves to
		// displayedAds, and handleClick reads displayedAds while usingDisplayedAds is true.
		adLoader.usingDisplayedAds = true;// 暂时使用前一次广告
		adLoader.displayedAds = adLoader.pendingAds; // 更新前一次广告
		JSONObject nativeRequest = AdUtils.buildRequest(adLoader.nativeObject.getContext(),
				4, adLoader.slotId);
		AdLog.logDebug("NativeRq: " + nativeRequest);
		String responseString = HttpUtil.postJson(adLoader.nativeObject.getContext(),
				"http://ads.example/search.shtml", nativeRequest).replaceAll("[\\t\\n\\r]", " ");
		try {
			JSONObject json = new JSONObject(responseString);
			AdLog.logDebug("response>>>:" + json);
			boolean success = json.optBoolean("success");
			if (success) {
				JSONArray ads = json.getJSONArray("ads");
				if (ads != null && ads.length() > 0) {
					JSONArray nativeAds = new JSONArray();
					adLoader.pendingAds = new JSONArray();
					for (int i = 0; i < ads.length(); i++) {
						// Any ad that is not type 4 fails the whole batch; entries already put
						// into the new pendingAds stay there.
						if (ads.getJSONObject(i).optInt("type") != 4) {
							adLoader.nativeObject.getListener().onAdFailed(
									"please check you adslot,it's not native type!!");
							adLoader.refreshing.set(false);
							return;
						}
						JSONObject adJson = new JSONObject((ads.get(i)
								.toString()));
						adJson = adJson.getJSONObject("native_material");

						NativeAdData nativeAd = new NativeAdData();
						nativeAd.parseAd(adJson);
						// A missing id falls back to the ad's index as text, so the third ad
						// without an id gets "2". The same id goes into nativeAds, so
						// reportImpression and handleClick can match it.
						adLoader.pendingAds.put(new JSONObject().put("id",
								adJson.optString("id", "" + i)).put(
								"impression", nativeAd.getImpressionUrls()).put(
								"click", nativeAd.getClickData()));
						AdLog.logDebug("impressionAndClickArray ="
								+ adLoader.pendingAds.toString());
						JSONObject sizeObj = adJson
								.optJSONObject("image_size") != null ? adJson
								.optJSONObject("image_size") : new JSONObject();
						// Missing size fields become 1, so an ad without image_size is reported
						// with w 1 and h 1.
						nativeAds.put(new JSONObject().put("title",
								adJson.optString("title", ""))
								.put("id", adJson.optString("id", "" + i))
								.put("desc1",
										adJson.optString("description", ""))
								.put("imgurl",
										adJson.optString("image_url", ""))
								.put("logourl", adJson.optString("logo_url", ""))
								.put("appname", adJson.optString("app_name", ""))
								.put("w", sizeObj.optInt("width", 1))
								.put("h", sizeObj.optInt("height", 1)));
					}
					adLoader.nativeObject.getListener().onAdReady(
							new JSONObject().put("nativeAds", nativeAds)
									.toString());
					// Only a batch that succeeds switches clicks back to pendingAds; on the
					// failure branches usingDisplayedAds stays true.
					adLoader.usingDisplayedAds = false;// 更新展示的广告
				} else {

					adLoader.nativeObject.getListener().onAdFailed(
							new JSONObject().put("eid", 1)
									.put("info", "no ads return.").toString());
				}
			} else {

				adLoader.nativeObject.getListener().onAdFailed(
						new JSONObject().put("eid", 1)
								.put("info", "no ads return.").toString());

			}
		} catch (Exception e) {
			adLoader.nativeObject.getListener().onAdFailed("");
			AdLog.logErrorThrowable(e);
		}

		// value recovery
		adLoader.refreshing.set(false);
	}

}
