/*
 * Runs an Activity's screen on behalf of a host Activity. The host forwards onCreate, onKeyDown
 * and onDestroy to this object. onCreate fills the host's window with a LoadingPageView built from
 * the intent's "url" and JSON "extra" extras. onCreate must run before onDestroy, because only
 * onCreate creates webView.
 */
package com.fenvezo.sdk.remote;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenvezo.sdk.remote.core.LoadingPageView;
import com.fenvezo.sdk.remote.util.AdLog;

import org.json.JSONException;
import org.json.JSONObject;

public class App2Activity {
	public final Activity proxyActivity;
    private String logTag = "App2Activity";
    private boolean fullScreen = true;
    LoadingPageView webView;
    Handler handler = new Handler();

    public App2Activity(Activity activity) {
        proxyActivity = activity;
    }
    
    JSONObject extraJson;

    public void onCreate(Bundle savedInstanceState) {
        AdLog.logDebugArgs(logTag, "onCreate:" + proxyActivity);
        // Window flags and requestWindowFeature must be applied before setContentView, which is
        // why they come first.
        if(fullScreen) {
            proxyActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        proxyActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);

        String url = proxyActivity.getIntent().getStringExtra("url");
		// When parsing fails, the exception is printed and extraJson stays null, and that null is
		// passed to LoadingPageView.
		try {
			extraJson = new JSONObject(proxyActivity.getIntent().getStringExtra("extra"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView = new LoadingPageView(proxyActivity, handler, url, extraJson);
        AdLog.logDebugArgs("url:", url, "extra:", extraJson);
        proxyActivity.setContentView(webView, lp);
    }

    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		AdLog.logDebug("app2activity onKeyDown!");
		// Back finishes the host and consumes the key; any other key returns false, so the host
		// handles it.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			try {
				proxyActivity.finish();
				return true;
			} catch (Exception e) {
				AdLog.logDebugArgs(logTag, e);
			}
		} 
		return false;
	}
    
    
    /**
     * Emptying the decor view detaches the page view before it is destroyed.
     */
    public void onDestroy() {
    	 if (proxyActivity != null) {
	         ((ViewGroup) proxyActivity.getWindow().getDecorView()).removeAllViews();
	     }
    	webView.destroy();
    	AdLog.logDebug("app2activity ondestroy!");
    }


}
