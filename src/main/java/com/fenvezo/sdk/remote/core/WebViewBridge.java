/*
 * Holds a WebView and a Handler together so both can be passed around as one object.
 */
package com.fenvezo.sdk.remote.core;

import android.os.Handler;
import android.webkit.WebView;

public class WebViewBridge
{
	WebView webView;
	Handler handler;
		
	public WebViewBridge(WebView webView, Handler handler)
	{
		this.webView = webView;
		this.handler = handler;
	}
}
