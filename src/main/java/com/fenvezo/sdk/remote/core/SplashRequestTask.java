/*
 * Background job that requests a splash ad, parses the first returned ad's native material into
 * nativeData, and downloads and processes its image into adBitmap. It reports ready or failure to
 * the listener. Any exception, such as a missing ads array, ends in onAdFailed with an empty
 * string.
 */
package com.fenvezo.sdk.remote.core;

import com.fenvezo.sdk.remote.util.AdLog;
import com.fenvezo.sdk.remote.util.AdUtils;
import com.fenvezo.sdk.remote.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

class SplashRequestTask implements Runnable {
  final SplashAdView splashAdView;

  SplashRequestTask(SplashAdView view) {
    splashAdView = view;
  }

  public void run() {
    try {
      JSONObject params = AdUtils.buildRequest(splashAdView.adView.getContext(), 2, splashAdView.adSlotId);
      AdLog.logDebug("splashRq: " + params);
      String response = HttpUtil.postJson(splashAdView.adView.getContext().getApplicationContext(), "http://ads.adnet.example/search.shtml", params);

      JSONObject resp = new JSONObject(response.replaceAll("[\\t\\n\\r]", " "));
      AdLog.logDebug("response>>>" + resp);
      if (resp.optBoolean("success")) {
        JSONArray ads = resp.getJSONArray("ads");
        if (ads == null || ads.length() <= 0) {
          splashAdView.adView.getListener().onAdFailed(new JSONObject().put("eid", 1).put("info", "no ads return.").toString());
        } else {
          int type = ads.getJSONObject(0).optInt("type");
          // Only type 2, the value sent in the request, is accepted.
          if (type != 2) {
            splashAdView.adView.getListener().onAdFailed("please check you adslot,it's not splash type!!");
          } else {
            JSONObject ad = ads.getJSONObject(0).getJSONObject("native_material");
            AdLog.logDebug("initialAd:" + ad);
            splashAdView.nativeData.parseAd(ad);
            String imgUrl = ad.getString("image_url");
            // Scheduled before the download starts, so the show decision is made 1500 ms later
            // whether or not the image has arrived; a slow download gets 2000 ms more, 3500 ms in
            // all.
            splashAdView.handler.postDelayed(new SplashRetryTask(this), 1500);
            splashAdView.adBitmap = HttpUtil.downloadBitmapDefault(imgUrl);
            splashAdView.adBitmap = AdUtils.processBitmap(splashAdView.adBitmap);
            // Ready is reported only after the bitmap is in place.
            splashAdView.adView.getListener().onAdReady("");
          }
        }
      } else {
        splashAdView.adView.getListener().onAdFailed(new JSONObject().put("eid", 1).put("info", "no ads return.").toString());
      }
    } catch (Exception e) {
      splashAdView.adView.getListener().onAdFailed("");
      AdLog.logErrorThrowable(e);
    }
  }
}
