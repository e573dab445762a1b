/*
 * Full-screen splash ad laid over an AdView. The constructor starts SplashRequestTask on a new
 * thread, which fills nativeData and adBitmap and then drives SplashRetryTask, SplashShowTask and
 * SplashDismissTask through the shared handler. The view stays GONE until SplashShowTask makes it
 * visible. adBitmap and nativeData are written by the request thread and read on the handler's
 * thread.
 */
package com.fenvezo.sdk.remote.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvezo.sdk.remote.AdView;
import com.fenvezo.sdk.remote.util.AdLog;
import com.fenvezo.sdk.remote.util.AdUtils;
import com.fenvezo.sdk.remote.util.HttpUtil;

public class SplashAdView extends RelativeLayout {
  String adSlotId;
  /**
   * Bound to the Looper of the thread that constructs the view, which runs every splash task.
   */
  Handler handler = new Handler();
  NativeAdData nativeData = new NativeAdData();

  AdView adView;
  ImageView imageView;

  Bitmap adBitmap;

  final Runnable dismissTask = new SplashDismissTask(this);
  Runnable showTask = new SplashShowTask(this);
  Runnable requestTask = new SplashRequestTask(this);

  public SplashAdView(Context context, AdView parentView, String adSlotId) {
    super(context);
    this.adSlotId = adSlotId;
    this.adView = parentView;
    this.setBackgroundColor(Color.WHITE);

    //ad image
    imageView = new ImageView(context);
    //request ad
    new Thread(requestTask).start();
    //将imageView间距系0，填满父容器
    RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

    // The request thread is already running here, so the view tree is built while the ad loads.
    this.addView(imageView, imageLp);
    this.setVisibility(View.GONE);
    parentView.addView(this, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

    addAdIcon(parentView);

    this.setOnClickListener(new SplashClickListener(this, context));

  }

  //add ad icon
  public  void addAdIcon(AdView parentView) {
    Bitmap adicon = HttpUtil.loadLocalBitmap("adicon.png");
    ImageView adIconImageView = new ImageView(parentView.getContext());
    adIconImageView.setClickable(false);
    adIconImageView.setFocusable(false);
    adIconImageView.setImageBitmap(adicon);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        AdUtils.dip2px(parentView.getContext(), (float)(adicon.getWidth()/1.5)), AdUtils.dip2px(parentView.getContext(), (float)(adicon.getHeight()/1.5)));
    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    parentView.addView(adIconImageView, lp);
    AdLog.logDebug("splash adicon initialized");
  }

  public void destroy() {
    // Drops any pending retry, show or dismiss task so none fires after teardown.
    handler.removeCallbacksAndMessages(null);
    if (adView != null) {
      // Removes every child of the AdView, this splash and its icon included.
      adView.removeAllViews();
      AdLog.logDebug("splashad ondestroy parentview  remove all view");
    }
    if (this.adBitmap != null && !this.adBitmap.isRecycled()) {
      this.adBitmap.recycle();
      this.adBitmap = null;
      AdLog.logDebug("splashad ondestroy recycle bitmap!");
    }
    System.gc();
  }

  /**
   * Dismissal runs on the handler's thread, whichever thread calls this.
   */
  public void dismiss() {
    handler.post(dismissTask);
  }
}
