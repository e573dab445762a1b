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
    String url = HttpUtil.postJson(requestTask.bannerView.adView.getContext(), "http://ads.adnet.example/search.shtml", params);
    url = url.replaceAll("[\\t\\n\\r]", " ");

    JSONObject resp;
    try {
      resp = new JSONObject(url);
      AdLog.logDebug("response>>>" + url);
      if (resp.optBoolean("success")) {
        JSONArray ads = resp.optJSONArray("ads");
        for (int i = 0; (ads != null) && (i < ads.length()); i++) {
          if (ads.getJSONObject(i).optInt("type") != 1) {
            requestTask.bannerView.adView.getListener().onAdFailed("please check you adslot,it's not banner type!!");
            return;
          } else {
            String adUrl = ads.getJSONObject(i).getString("html_snippet");
            adUrl = adUrl.replace("\\", "\\\\");
            adUrl = adUrl.replaceAll("\"", "\\\\\"");
            adUrl = adUrl.replaceAll("[\\t\\n\\r]", " ");
            AdLog.logDebug("add2AdQueue:" + adUrl);
            AdRecord adRecord = new AdRecord(adUrl);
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
