/*
 * Shows the downloaded image stretched to fill the splash, reports the impression and schedules
 * dismissal 3000 ms later. Without a bitmap it reports failure with a reason of 1 and dismisses at
 * once.
 */
package com.fenvezo.sdk.remote.core;

import android.view.View;
import android.widget.ImageView;

import com.fenvezo.sdk.remote.util.AdLog;

import org.json.JSONObject;

class SplashShowTask implements Runnable {
  final SplashAdView splashAdView;

  SplashShowTask(SplashAdView view) {
    splashAdView = view;
  }

  public void run() {
    if (splashAdView.adBitmap != null && splashAdView.adView != null) {

      splashAdView.imageView.setImageBitmap(splashAdView.adBitmap);
      splashAdView.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      splashAdView.setVisibility(View.VISIBLE);

      // Impressions are sent on their own thread right after the listener hears of the show.
      splashAdView.adView.getListener().onAdShow();
      //report impressions
      splashAdView.nativeData.reportImpressions(splashAdView.getContext());
      splashAdView.handler.postDelayed(splashAdView.dismissTask, 3000);
      AdLog.logDebug("initialAd showed");
    } else {
      try {
        splashAdView.adView.getListener().onAdFailed(new JSONObject().put("reason", 1).toString());
        splashAdView.handler.post(splashAdView.dismissTask);
        AdLog.logError("initialAd failed");
      } catch (Exception e) {
        AdLog.logErrorThrowable(e);
      }
    }
  }
}
