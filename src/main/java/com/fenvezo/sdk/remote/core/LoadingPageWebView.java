/*
 * Builds the WebView that shows landing pages: JavaScript on, no cache, zoom allowed, a FENVEZO
 * bridge to the handler, a download listener, and LoadingPageWebViewClient for navigation. The
 * client reads the listener field directly. When a listener is set, it reports whether back and
 * forward are possible after each page start and history update.
 */
package com.fenvezo.sdk.remote.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvezo.sdk.remote.util.DownloadClickListener;
import com.fenvezo.sdk.remote.util.AdLog;

import org.json.JSONObject;

import java.lang.reflect.Method;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class LoadingPageWebView extends WebView
{
	NavigationListener listener;
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public LoadingPageWebView(Activity activity, Handler handler)
	{
		super(activity);
		
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setNeedInitialFocus(false);
		settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // LOAD_NO_CACHE sends every load to the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);					
		// looked up reflectively, the method is missing on older platforms; switched on only with the SDK's debug setting
		try
		{
			Method method = WebView.class.getMethod("setWebContentsDebuggingEnabled", boolean.class);
			if (AdLog.isLoggable(Log.DEBUG))
				method.invoke(this, true);
			AdLog.logDebug("setWebContentsDebuggingEnabled(true)");
		}
		catch (Exception e)
		{
			AdLog.logDebug("no setWebContentsDebuggingEnabled");
		}
		
		// Scripts in the page reach WebViewBridge, and through it the handler, under the name
		// FENVEZO.
		addJavascriptInterface(new WebViewBridge(this, handler), "FENVEZO");									
	 	
		// Downloads started in the page go to DownloadClickListener with an empty JSON object as
		// their extra. In ClickActionTest, an APK link starts an activity for that URL.
		setDownloadListener(new DownloadClickListener(activity, new JSONObject()));
	
		setWebViewClient(new LoadingPageWebViewClient(this, activity));
	}
	
	public void setNavigationListener(NavigationListener listener)
	{
		// A null argument is ignored, so a listener set earlier stays in place.
		if(listener != null)
			this.listener = listener;
	}
	
	interface NavigationListener
	{
		void onBackStateChanged(boolean canBack);
		
		void onForwardStateChanged(boolean canForward);
	}
}
