/*
 * Holds one native ad parsed from a server reply: click data for the tap action and the impression
 * URLs to hit when the ad is shown. parseAd must run before getClickData or reportImpressions give
 * useful values; until then both are empty.
 */
package com.fenvezo.sdk.remote.core;

import android.content.Context;

import com.fenvezo.sdk.remote.util.AdLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdData {
  //impression urls which show or collect impression information,it should be invoked when ad shown
  JSONArray impressionUrls = new JSONArray();
  //click data provided by server
  private JSONObject clickData = new JSONObject();

  public NativeAdData() {
  }

  //parse ad data from server response
  public void parseAd(JSONObject ad) {
    try {
      clickData.put("url", ad.optString("click_url"));
      // Server fields are renamed into a compact extra object; keys whose value is missing are
      // dropped, because put with a null value removes the key.
      clickData.put("extra", new JSONObject().put("act", ad.opt("interaction_type")).put("pkg", ad.optString("package_name"))
          .put("title", ad.optString("app_name")).put("adid", ad.opt("id")).put("durl", ad.optJSONArray("app_download"))
          .put("iurl", ad.optJSONArray("app_install")).put("cmurl", ad.optJSONArray("click_monitor_url"))
          .put("aurl", ad.optJSONArray("app_active")));
    } catch (JSONException e) {
      AdLog.logErrorThrowable(e);
    }
    impressionUrls = ad.optJSONArray("impression_log_url");
    // A missing list becomes empty so ImpressionReportTask can always loop over it.
    if (impressionUrls == null) {
      impressionUrls = new JSONArray();
    }
  }

  //获取点击跳转数据
  public JSONObject getClickData() {
    return clickData;
  }

  //获取曝光日志url集合
  public JSONArray getImpressionUrls() {
    return impressionUrls;
  }

  //report impression info
  public void reportImpressions(Context context) {
    new Thread(new ImpressionReportTask(this, context)).start();
  }
}
