/*
 * Bridge object exposed to the ad page. doAction receives the clicked link's JSON of url and extra
 * and posts a JsAdClickTask carrying it to the given handler, off the WebView's script thread.
 */
package com.fenvezo.sdk.remote.core;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.fenvezo.sdk.remote.util.AdLog;

public class JsInterface {
    AdWebView adWebView=null;
    Handler handler;
    public JsInterface(AdWebView adWebView,Handler handler) {
        this.adWebView=adWebView;
        this.handler=handler;
    }

    @JavascriptInterface
    public void doAction(String data)	{
        AdLog.logDebug("JsInterface.doAction,"+data+" thread:"+Thread.currentThread());
        handler.post(new JsAdClickTask(this,data));
    }
}
