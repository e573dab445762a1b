/*
 * Background job that posts a banner request for the slot, parses the JSON reply, and pushes each
 * returned HTML snippet onto BannerAdView.adQueue, escaped for insertion into a script string. Any
 * failure, including an unparsable reply, reaches the listener as onAdFailed.
 */
package com.fenvezo.sdk.remote.core;

import com.fenvezo.sdk.remote.util.AdLog;
import com.fenvezo.sdk.remote.util.AdUtils;
import com.fenvezo.sdk.remote.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

class BannerFetchTask implements Runnable {
  final BannerRequestTask requestTask;

  BannerFetchTask(BannerRequestTask requestTask) {
    this.requestTask = requestTask;
  }

  public void run() {
    JSONObject params = AdUtils.buildRequest(requestTask.bannerView.adView.getContext(), 1, this.requestTask.bannerView.adSlotId);
    AdLog.logDebug("banner rq json:" + params.toString());
    String response = HttpUtil.postJson(requestTask.bannerView.adView.getContext(), "http://ads.adnet.example/search.shtml", params);
    response = response.replaceAll("[\\t\\n\\r]", " ");

    JSONObject resp;
    try {
      resp = new JSONObject(response);
      AdLog.logDebug("response>>>" + response);
      if (resp.optBoolean("success")) {
        JSONArray ads = resp.optJSONArray("ads");
        for (int i = 0; (ads != null) && (i < ads.length()); i++) {
          // Ads are checked in order. The first whose type is not 1, the value passed to
          // buildRequest, stops the loop, and any ads before it stay queued.
          if (ads.getJSONObject(i).optInt("type") != 1) {
            requestTask.bannerView.adView.getListener().onAdFailed("please check you adslot,it's not banner type!!");
            return;
          } else {
            String snippet = ads.getJSONObject(i).getString("html_snippet");
            // Backslashes are doubled first so the backslashes later added before quotes are not
            // doubled again; a snippet x="1" becomes x=\"1\" for AdWebView's refreshScript.
            snippet = snippet.replace("\\", "\\\\");
            snippet = snippet.replaceAll("\"", "\\\\\"");
            snippet = snippet.replaceAll("[\\t\\n\\r]", " ");
            AdLog.logDebug("add2AdQueue:" + snippet);
            AdRecord adRecord = new AdRecord(snippet);
            BannerAdView.adQueue.add(adRecord);
          }
        }
      } else {
        requestTask.bannerView.adView.getListener().onAdFailed("on ad returned!!");
      }
    } catch (Exception e) {
      requestTask.bannerView.adView.getListener().onAdFailed("");
      AdLog.logErrorThrowable(e);
    }
  }
}
