/*
 * Posted to the AdView's handler; each run starts a fresh thread running BannerFetchTask so the
 * network call does not block the handler.
 */
package com.fenvezo.sdk.remote.core;

import com.fenvezo.sdk.remote.util.AdLog;

class BannerRequestTask implements Runnable {
  final BannerAdView bannerView;
  BannerRequestTask(BannerAdView bannerView) {
    this.bannerView = bannerView;
  }
  public void run() {
    AdLog.logDebug("requestThread requesting...");
    new Thread(new BannerFetchTask(this)).start();
  }
}
