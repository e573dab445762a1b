/*
 * A WebView that hosts banner ads. The constructor configures settings, registers a JsInterface
 * under the name FENVEZO, and loads a fixed HTML shell holding an empty iframe plus a script
 * function named refreshIframe. loadAd then runs refreshIframe with a record's snippet. That
 * function writes the snippet into the iframe and turns each link click into a JSON string of url
 * and extra, which it passes to the bridge's doAction. The shell must finish loading before loadAd
 * can find refreshIframe.
 */
package com.fenvezo.sdk.remote.core;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvezo.sdk.remote.AdView;
import com.fenvezo.sdk.remote.util.AdLog;

final class AdWebView extends WebView {
	private final JsInterface jsInterface;
	private boolean loaded=false;

	//html which shows ad
	private String html = "<!doctype html> <html style='width:100%;height:100%;padding:0;margin:0;overflow:hidden'> <head>     <meta charset='utf-8'>     <meta name='viewport' content='initial-scale=1.0, user-scalable=no,target-densitydpi=device-dpi' />     <title></title>     <script type='text/javascript'>       function refreshIframe(data){            var s = document.getElementById('ad_frame').contentDocument;        s.write(data);            s.close();                    s.addEventListener('click',function(evt){                evt.preventDefault();                var target = evt.target;                var maxDepth = s.getElementsByTagName('*').length;                while(maxDepth && target.nodeType !== 9 && target.tagName.toLowerCase() !== 'a'){                    target = target.parentNode;                    maxDepth--;                }                                if(window.FENVEZO && window.FENVEZO.doAction){                            var actionParams = {};                    actionParams.url = target.href;                    actionParams.extra = target.getAttribute(\"extra\") || \"{}\";                    window.FENVEZO.doAction(JSON.stringify(actionParams));                    }            });                           if (s.attachEvent){                    s.attachEvent('onload', function(){                        alert('Local iframe is now loaded.');});               } else {                    s.onload = function(){                        alert('Local iframe is now loaded.');                    };                }    }  </script></head><body style='width:100%;height:100%;margin: auto;overflow:hidden'>        <iframe id='ad_frame' frameborder='no' border='0' style='width:100%;height:100%;display:block' ></iframe> <img id='logo' src='http://static.adnet.example/sdk/icon/logo.png' style='position: absolute;left: 0;bottom: 0;z-index:99;width:6%;display: block;'/></body></html>";
	//html function provided to refresh ad content
	private String refreshScript = "javascript:refreshIframe(\"%s\")";
  //html function provided to refresh ad logo
  private String setImgScript = "javascript:setImg(\"%s\")";
	//interaction info for current view
	AdRecord adRecord=null;
	//associated adcontainer
	AdView adView;

	/**
	 * Takes its Context from adView and reads adSize and handler from it, so adView must be fully
	 * set up first.
	 */
	public AdWebView(AdView adView) {
		super(adView.getContext());
    this.adView = adView;
    this.setBackgroundColor(Color.TRANSPARENT);
    // Any adSize other than 1 takes focus downward at construction; size 1 is left unfocusable.
    if(this.adView.adSize!=1) {
      this.setFocusable(true);
      this.requestFocus(View.FOCUS_DOWN);
    } else {
      this.setFocusable(false);
    }
    
    this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = this.getSettings();
		//允许使用javascript
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
	    settings.setNeedInitialFocus(false);
		//支持放大缩小
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setAllowFileAccess(true);
		// One private app directory serves as the path for the web database, the app cache (capped
		// at 5 * 1024 * 1024 bytes) and geolocation data.
		String databasePath = adView.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setDomStorageEnabled(true);
		settings.setDatabasePath(databasePath);
		settings.setDatabaseEnabled(true);

		settings.setAppCacheEnabled(true);
        settings.setAppCachePath(databasePath);
        settings.setAppCacheMaxSize(5 * 1024 * 1024);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(databasePath);

	    this.setVerticalScrollBarEnabled(false);
	    this.setWebChromeClient(new WebChromeClient());
	    AdLog.logDebug("AdContainer.type="+adView.adSize);
	    // Page script reaches doAction through the name FENVEZO, which must match the
	    // window.FENVEZO check inside the HTML shell's click handler.
	    jsInterface=new JsInterface(this,adView.handler);
	    this.addJavascriptInterface(jsInterface, "FENVEZO");
	    AdLog.logDebug("AdContainer.constructor threadid:" + Thread.currentThread().getId());
	    this.setWebViewClient(new AdWebViewClient(this));

	    // The page is loaded once here; later ads replace only the iframe content, not the page.
	    loadHtml(this, html);
	}
	
	/**
	 * Injects a record's name into the shell's iframe by running refreshIframe as a javascript:
	 * URL; the record keeps its first show time across reloads.
	 */
	public void loadAd(AdRecord adRecord) {
		if(adRecord==null||adRecord.getName()==null || adRecord.getName().equals("")) {
			return;
		}
    if (adRecord.getLastShowTime() == 0) {
      adRecord.setLastShowTime(System.currentTimeMillis());
    }
    AdLog.logDebug("AdContainer,refresh html: " + adRecord.getName());
    // The name goes inside a double-quoted script string, so it must already be escaped: a snippet
    // <a href="x"> arrives from BannerFetchTask as <a href=\"x\">.
    this.loadUrl(String.format(refreshScript, adRecord.getName()));

	}

	/**
	 * Walks up the parent chain and returns true at the first ancestor whose visibility is GONE.
	 * When the chain reaches a parent that is not a View, the cast throws, the exception is
	 * logged, and the result is false.
	 */
	private boolean isParentGone() {
		try{
      View tmp=(View)this.getParent();
      while(tmp!=null) {
        if(tmp.getVisibility()== GONE) {
          return true;
        }
        tmp=(View)tmp.getParent();
      }
    }catch (Exception e) {
			AdLog.logDebugArgs("hasParentGoneSetting", "AdContainer没有设置为Gone的父控件");
    }
		return false;
	}

	@Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Marks loaded only when some ancestor is GONE at attach time; otherwise onLayout sets it.
    if(!loaded) {
      boolean shouldLoad=isParentGone();
      AdLog.logDebug("AdContainer.onAttachedToWindow:"+shouldLoad);
      if(shouldLoad) {
        loaded = true;
        AdLog.logDebugArgs("AdContainer.Constructor.onAttachedToWindow Load from", html);
      }
    }
  }

	@Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
    AdLog.logDebug(" AdContainer.Constructor.onLayout"+changed+left+top+right+bottom+loaded);
    if (!loaded) {
      loaded=true;
    }
  }

	private void loadHtml(WebView webView, String data) {
    if (webView != null)
      try {
        AdLog.logDebugArgs("AdContainer.Constructor Load data:", data);
        webView.loadData(data, "text/html", "UTF-8");
      } catch (Exception e) {
        AdLog.logDebug("AdContainer:error in loadUrl");
      }
	}
}
