/*
 * Steers navigation inside the landing-page WebView. Links for other apps become intents, every
 * other URL loads in place, SSL errors stop the load, and back/forward state goes to the owning
 * view's listener. The client holds the LoadingPageWebView to read that listener and the Activity
 * to start intents.
 */
package com.fenvezo.sdk.remote.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvezo.sdk.remote.util.AdLog;

class LoadingPageWebViewClient extends WebViewClient
{
	final LoadingPageWebView adWebView;
	final Activity activity;
	
	LoadingPageWebViewClient(LoadingPageWebView adWebView, Activity activity)
	{
		this.adWebView = adWebView;
		this.activity = activity;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{			
		AdLog.logDebugArgs("AdContainer shouldOverrideUrlLoading", url);								
		//ad web view
		if (url.startsWith("mailto:") || url.startsWith("geo:") || 
				url.startsWith("tel:") || url.startsWith("sms:"))
		{			
				Intent i = new Intent(Intent.ACTION_VIEW, 
						Uri.parse(url));			
				try
				{
					activity.startActivity(i);
				}
				catch (ActivityNotFoundException e)
				{
					AdLog.logErrorThrowable(e);
				}
		} 
		else
		{
			// Any other URL, http included, loads in this same view rather than in a browser.
			// Returning true tells the WebView the client took the URL in both branches.
			view.loadUrl(url);
		}
		
		return true;
	}
	
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{		
		AdLog.logDebugArgs("AdContainer onReceivedError", errorCode, description, failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	@Override
	public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error)
	{
		// cancel stops loading a page whose certificate fails, and the listener hears nothing of
		// it.
		handler.cancel();
		AdLog.logDebug("AdContainer ssl error & cancel!");
	}
	
	@Override
	public void doUpdateVisitedHistory (WebView view, String url, boolean isReload)
	{	
		// History updates catch navigation inside a page and page starts catch new loads, so both
		// refresh the back and forward state. Nothing is sent until a listener is set.
		if(adWebView.listener != null)
		{
			adWebView.listener.onBackStateChanged(adWebView.canGoBack());
			adWebView.listener.onForwardStateChanged(adWebView.canGoForward());
		}
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		if(adWebView.listener != null)
		{
			adWebView.listener.onBackStateChanged(adWebView.canGoBack());
			adWebView.listener.onForwardStateChanged(adWebView.canGoForward());
		}
	}
}
