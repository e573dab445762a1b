/*
 * Sends a GET through HttpUtil.httpGetAsync to every URL in the native ad's impression list; an
 * entry that cannot be read is logged and the rest are still sent.
 */
package com.fenvezo.sdk.remote.core;

import android.content.Context;

import com.fenvezo.sdk.remote.util.AdLog;
import com.fenvezo.sdk.remote.util.HttpUtil;

import org.json.JSONException;

class ImpressionReportTask implements Runnable {
  final NativeAdData nativeData;
  final Context context;

  ImpressionReportTask(NativeAdData nativeData, Context context) {
    this.nativeData = nativeData;
    this.context = context;
  }
  public void run() {
    for (int i = 0; i < this.nativeData.impressionUrls.length(); i++) {
      try {
        HttpUtil.httpGetAsync(context, this.nativeData.impressionUrls.get(i).toString());
      } catch (JSONException e) {
        AdLog.logErrorThrowable(e);
      }
    }
  }
}
