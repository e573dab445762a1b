/*
 * Builds a banner inside an AdView: an AdWebView filling the container plus a small icon pinned to
 * its bottom-right corner. Fetched ads are shared through the static adQueue across all banner
 * instances. The constructor posts requestTask to the AdView's handler only when that queue is
 * empty, and BannerFetchTask later fills the queue from a background thread.
 */
package com.fenvezo.sdk.remote.core;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvezo.sdk.remote.AdView;
import com.fenvezo.sdk.remote.util.AdConfig;
import com.fenvezo.sdk.remote.util.AdLog;
import com.fenvezo.sdk.remote.util.AdUtils;
import com.fenvezo.sdk.remote.util.HttpUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class BannerAdView {
  /**
   * Bounded to AdConfig.QUEUE_SIZE and static, so every banner reads from and refills the same
   * queue.
   */
  static BlockingQueue<AdRecord> adQueue = new ArrayBlockingQueue<AdRecord>(AdConfig.QUEUE_SIZE);
  AdView adView;
  // AdWebView used to show ad
  AdWebView webView;
  String adSlotId;
  // task ad pre fetch
  Runnable requestTask = new BannerRequestTask(this);
  public Runnable fillTask = new AdSwitchTask(this);

  public BannerAdView(AdView adView, String adSlotId) {
    this.adView = adView;
    this.adSlotId = adSlotId;

    this.webView = new AdWebView(adView);
    this.webView .setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
    adView.addView(this.webView);

    // add ad icon
    addAdIcon(adView);
    // A non-empty queue means ads are already waiting, so no new request is made.
    if (adQueue.isEmpty()) {
      AdLog.logDebug("requestThread requesting... & cause of AdView initialized");
      adView.handler.post(this.requestTask);
    }
    AdLog.logDebug("AdView initialized");
  }

  /**
   * True when the keyguard is not restricting input.
   */
  final boolean isScreenUnlocked() {
    KeyguardManager km = (KeyguardManager)adView.getContext().getSystemService(Context.KEYGUARD_SERVICE);
    return !km.inKeyguardRestrictedInputMode();
  }

  // add ad icon,show adicon.png at Bottom right corner
  public  void addAdIcon(AdView parentView) {
    Bitmap adicon = HttpUtil.loadLocalBitmap("adicon.png");
    ImageView adIconImageView = new ImageView(parentView.getContext());
    adIconImageView.setClickable(false);
    adIconImageView.setFocusable(false);
    adIconImageView.setImageBitmap(adicon);// 设置Bitmap
    // Icon size is the bitmap's pixel size divided by 1.5, treated as dip and converted back to
    // pixels: a 60 by 30 bitmap becomes 40 by 20 dip.
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AdUtils.dip2px(parentView.getContext(), (float)(adicon.getWidth()/1.5)), AdUtils.dip2px(parentView.getContext(), (float)(adicon.getHeight()/1.5)));
    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    parentView.addView(adIconImageView, lp);
    AdLog.logDebug("banner adicon initialized");
  }

  public void destroy() {
    AdLog.logDebug("banner view ondestroy");
    // The view is hidden and stopped before destroy; it must not be used afterwards.
    this.webView.setVisibility(View.GONE);
    this.webView.stopLoading();
    this.webView.destroy();
  }
}
