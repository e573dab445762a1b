/*
 * Decides when to show the splash: at once if the bitmap is ready, otherwise after a further 2000
 * ms, when SplashShowTask checks again.
 */
package com.fenvezo.sdk.remote.core;

class SplashRetryTask implements Runnable {
  final SplashRequestTask requestTask;

  SplashRetryTask(SplashRequestTask splashRequestTask) {
    this.requestTask = splashRequestTask;
  }
  @Override
  public void run() {
    if (this.requestTask.splashAdView.adBitmap == null) {
      //Add Delay to show
      requestTask.splashAdView.handler.postDelayed(requestTask.splashAdView.showTask, 2000);
    } else {
      requestTask.splashAdView.handler.post(requestTask.splashAdView.showTask);
    }
  }
}
