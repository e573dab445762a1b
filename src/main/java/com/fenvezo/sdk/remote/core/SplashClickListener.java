/*
 * Click handler for the splash: it tells the listener of the click, then hands nativeData's click
 * data to HttpUtil.handleActionUrl. Exceptions are logged and not rethrown.
 */
package com.fenvezo.sdk.remote.core;

import android.content.Context;
import android.view.View;

import com.fenvezo.sdk.remote.util.AdLog;
import com.fenvezo.sdk.remote.util.HttpUtil;

import org.json.JSONObject;

class SplashClickListener implements View.OnClickListener {
  final SplashAdView splashAdView;
  final Context context;

  SplashClickListener(SplashAdView view, Context ctx) {
    splashAdView = view;
    context = ctx;
  }

  public void onClick(View view) {
    try {
      AdLog.logDebug("InitialAd.onClick");
      splashAdView.adView.getListener().onAdClick();
      JSONObject clickData = splashAdView.nativeData.getClickData();
      // optString returns an empty string, never null, for a missing key, so this branch runs on
      // every click.
      if ((clickData.optString("url") != null) && (clickData.optString("murl") != null)) {
        HttpUtil.handleActionUrl(context, clickData);
      }
    } catch (Exception e) {
      AdLog.logErrorThrowable(e);
    }
  }
}
