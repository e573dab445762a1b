/*
 * Wraps one ad slot in a RelativeLayout. The ad type given at construction picks which banner,
 * splash or interstitial helper is created, and sizing, visibility, show and destroy calls all
 * branch on that same type. Ad events reach the host as a Message tagged with a "method" key,
 * passed to the Handler.Callback set through setListener. Static methods forward per-slot settings
 * and preloading to AdUtils.
 */
package com.fenvezo.sdk.remote;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.fenvezo.sdk.remote.core.AdInterstitialView;
import com.fenvezo.sdk.remote.core.BannerAdView;
import com.fenvezo.sdk.remote.core.SplashAdView;
import com.fenvezo.sdk.remote.util.AdLog;
import com.fenvezo.sdk.remote.util.AdUtils;
import com.fenvezo.sdk.remote.util.HttpUtil;

public final class AdView extends RelativeLayout{
	/**
	 * On a 1080x1920 screen the default banner height is 1080 * 0.15 = 162 pixels.
	 */
	private final float sizeRatio=0.15f;//父类为fill_parent时，以屏幕长短边较小值为宽度，这是为高度设定的比例值
	protected String adslot = "";
	long startTime = System.currentTimeMillis();
	
	SplashAdView splashAd;
	BannerAdView bannerAd;
	AdInterstitialView interstitialAd;
	Context context;
	public int adSize = 0;
	/**
	 * Getter result, updated only by onWindowVisibilityChanged, so it reads INVISIBLE until a
	 * window visibility is reported.
	 */
	int visibility = View.INVISIBLE;

	/**
	 * Main-looper handler, so banner fill tasks always run on the UI thread.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());
	
	public AdView(Context context, int adtype, String slotId) {
		super(context);
		this.context = context;
		startTime = System.currentTimeMillis();
		adSize = adtype;
		this.adslot = slotId;

		// Any value other than 1, 2 or 3 still builds a banner, but adSize keeps that value, so
		// later switches on adSize take their default branches.
		switch (adSize) {
		case 1:
			bannerAd = new BannerAdView(this, slotId);
			break;
		case 2:
			try {
				// A non-Activity context makes this cast throw; the catch logs it and leaves
				// splashAd null.
				Activity ac =  (Activity)context;
				splashAd = new SplashAdView(ac, this, slotId);
			} catch (Exception e) {
				AdLog.logErrorThrowable(e);
			}
			break;
		case 3:
			try {
				interstitialAd = new AdInterstitialView(context, this, slotId);
			} catch (Exception e) {
				AdLog.logErrorThrowable(e);
			}
			break;
		default:
			bannerAd = new BannerAdView(this, slotId);
		}
	}
	
	/**
	 * Only banners are resized, and the caller's params object is changed in place. A width of
	 * zero or less (MATCH_PARENT, WRAP_CONTENT) becomes the screen's shorter side, and a height of
	 * zero or less becomes 15% of it. Positive values are raised to at least 200dp wide and 30dp
	 * high, so at density 2 a request of 300x40 pixels becomes 400x60. The result is also stored
	 * for the slot in dp.
	 */
	@Override public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        int w = AdUtils.getDisplayMetrics(context).widthPixels;
        int h = AdUtils.getDisplayMetrics(context).heightPixels;
        float density = AdUtils.getDisplayMetrics(context).density;
        switch (adSize) {
        case 1:
        	int defw = layoutParams.width;
        	int defh = layoutParams.height;
        	if(defw <= 0){
        		defw = Math.min(w, h);
        	}else if (defw > 0 && defw < 200*density) {
        		defw = (int)(200*density);
			}
            if(defh <= 0){
        		defh = (int)(Math.min(w, h) * sizeRatio);    //默认比例
        	}else if (defh > 0 && defh < 30*density) {
        		defh = (int)(30*density);
			}
            layoutParams.width = defw;
            layoutParams.height = defh;
            AdUtils.setAdSize(adslot, (int)(layoutParams.width/density), (int)(layoutParams.height/density));
        	break;
        }
		super.setLayoutParams(layoutParams);
	}
	
	@Override protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	/**
	 * Returns the cached window visibility, so setVisibility on this view does not change what is
	 * reported.
	 */
	@Override public int getVisibility() {
		return visibility;
	}
	/**
	 * For banners, becoming visible removes any pending fillTask and posts it again after 200 ms,
	 * so it is never queued twice. Any other visibility cancels it.
	 */
	@Override protected void onWindowVisibilityChanged(int v) {
		AdLog.logDebug("onWindowVisibilityChanged :v =" + visibility);
		visibility = v;
		super.onWindowVisibilityChanged(visibility);
		switch (adSize) {
		case 1:
			if (visibility == View.VISIBLE) {
				handler.removeCallbacks(bannerAd.fillTask);
				handler.postDelayed(bannerAd.fillTask, 200);
			}else {
				handler.removeCallbacks(bannerAd.fillTask);
			}
			break;
		default:
			break;
		}
	}
	
	public static void onPreLoad(Context c) {
		preloadWebView(c);
	}
	
	/**
	 * The WebView exists only to read its default user agent, which HttpUtil saves before the view
	 * is destroyed.
	 */
	private static void preloadWebView(Context c) {
		WebView wView = new WebView(c);
		wView.layout(0, 0, 0, 0);
		String ua = wView.getSettings().getUserAgentString();
		AdLog.logDebug("User Agent:  " + ua);
		HttpUtil.saveUserAgent(c, ua);
		wView.setVisibility(View.GONE);
		wView.stopLoading();
		wView.destroy();
	}
	
	public static void onPreLoad(Context c, String slotId) {
		preloadWebView(c);
		AdUtils.preload(c, slotId);
	}
	
	public static void setAdSize(String slotId, int width, int height){
		AdUtils.setAdSize(slotId, width, height);
	}
	
	public static void setAdType(String slotId, int adtype){
		AdUtils.setAdType(slotId, adtype);
	}
	
	public static void setAdCapacity(String slotId, int capacity){
		AdUtils.setAdCapacity(slotId, capacity);//设置容量
	}
	
	public static void setDebug(boolean isdebug){
		AdUtils.setDebug(isdebug);
	}
	
	/**
	 * Acts on the splash helper; for any other type splashAd is null and only a log line is
	 * written.
	 */
	public void removeInterstial(){
		if (splashAd != null) {
			AdLog.logDebug("remove Interstial ad now!!!");
			splashAd.dismiss();
		}else {
			AdLog.logDebug("remove Interstial ad error!!!");
		}
	}
	
	public void showInterstialAd(){
		if (interstitialAd != null) {
			AdLog.logDebug("interstialAds.show()");
			interstitialAd.showInline(true);
		}else {
			AdLog.logDebug("other type can't show()");
		}
	} 
	
	public void showInterstialAdByPopup(){
		if (interstitialAd != null) {
			AdLog.logDebug("interstialAds.show()");
			interstitialAd.showPopup(true);
		}else {
			AdLog.logDebug("other type can't show()");
		}
	} 
	
	/**
	 * A static field, so setPackageName changes the value for every AdView in the process.
	 */
	private static String proxyPackName = "com.fenvezo.sdk";
	
	public static void setPackageName(String packageName) {
		proxyPackName = packageName;
	}
	
	public static String getProxyPackName() {
		return proxyPackName;
	}

    /**
     * Receives every event; while it is null, events are dropped.
     */
    private Handler.Callback callback;

    // 该接口为内部广播接口,用于将广播信息转交给Bridge随后触发native callback
    public void setListener(final Handler.Callback handler) {
        this.callback = handler;
    }

    // 该类实例announses,用于其他类Call到这个类宣布。
    private AdViewListener listener = new AdViewListenerBridge(this);
	public AdViewListener getListener() {
		return listener;
	}

    void dispatchEvent(final String event) {
        this.dispatchEventWithData(event, new Bundle());
    }

    // 向Bridge发送广播信息,其中包括建立bundle,并且从其中向bridge发送数据
    final void dispatchEventWithData(final String event,
                                     final Bundle data) {
        if (callback != null) {
            try {
                final Message msg = new Message();
                data.putString("method", event);
                msg.setData(data);
                callback.handleMessage(msg);
            } catch (Exception e) {
                AdLog.logErrorThrowable(e);
            }
        }
    }
    
    /**
     * Clears all pending work on the shared handler first, then releases the helper matching
     * adSize. Splash and interstitial references are nulled, so a repeat call skips them.
     */
    public void onDestroyAd() {
		AdLog.logDebug("remote adview ondestroy!!");
		handler.removeCallbacksAndMessages(null);
		switch (adSize) {
		case 1:
			handler.removeCallbacks(bannerAd.fillTask);
			if(bannerAd != null){
				bannerAd.destroy();
			}
			break;
		case 2:
			if(splashAd != null){
				splashAd.destroy();
				splashAd = null;
			}
			break;
		case 3:
			if(interstitialAd != null){
				interstitialAd.release();
				interstitialAd = null;
			}
			break;
		default:
			break;
		}
	}
}
