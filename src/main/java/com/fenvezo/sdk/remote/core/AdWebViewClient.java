/*
 * Web client for AdWebView that logs resource loads, page finishes, URL overrides and errors and
 * defers to the default behaviour for each, except certificate errors.
 */
package com.fenvezo.sdk.remote.core;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvezo.sdk.remote.util.AdLog;

class AdWebViewClient extends WebViewClient {
  final AdWebView adWebView;

  AdWebViewClient(AdWebView view) {
    this.adWebView = view;
  }

  @Override
  public void onLoadResource(WebView view, String url) {
    AdLog.logDebugArgs("onLoadResource:", url);
    super.onLoadResource(view, url);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    AdLog.logDebug("zzb::WebViewClient::onPageFinished");
  }

  /**
   * Returning the default result lets the WebView load the URL itself.
   */
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    AdLog.logDebugArgs("AdContainer shouldOverrideUrlLoading", url);
    return super.shouldOverrideUrlLoading(view, url);
  }

  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    AdLog.logDebugArgs("AdContainer onReceivedError", errorCode + description + failingUrl);
    super.onReceivedError(view, errorCode, description, failingUrl);
  }

  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    // Cancels the load on any certificate error instead of proceeding, so such content is not
    // shown.
    handler.cancel();
    AdLog.logDebug("AdContainer ssl error & cancel!");
  }
}
