/*
 * Removes the splash from the screen and notifies the listener's onDismiss.
 */
package com.fenvezo.sdk.remote.core;

import android.view.ViewGroup;

import com.fenvezo.sdk.remote.AdView;
import com.fenvezo.sdk.remote.util.AdLog;

class SplashDismissTask implements Runnable {
  final SplashAdView splashAdView;

  SplashDismissTask(SplashAdView view) {
    splashAdView = view;
  }

  public void run() {
    try {
      ViewGroup parent = (ViewGroup)splashAdView.getParent();
      // When the splash sits in an AdView, that AdView is first detached from its own parent, then
      // the splash is removed from it.
      if (parent instanceof AdView) {
        ((ViewGroup) parent.getParent()).removeView(parent);
      }
      parent.removeView(splashAdView);
      splashAdView.adView.getListener().onDismiss();
    } catch (Exception e) {
      AdLog.logErrorThrowable(e);
    }
  }
}
