/*
 * Carries out a click reported by the ad page: parses the JSON string, passes it to the action URL
 * handler, then calls onAdClick. If parsing or handling throws, onAdClick is skipped and the error
 * is logged.
 */
package com.fenvezo.sdk.remote.core;

import com.fenvezo.sdk.remote.util.AdLog;
import com.fenvezo.sdk.remote.util.HttpUtil;

import org.json.JSONObject;

class JsAdClickTask implements Runnable
{
	final JsInterface bridge;
	final String json;
	
	JsAdClickTask(JsInterface bridge, String json)
	{
		this.bridge = bridge;
		this.json = json;
	}
	
	@Override
	public void run()
	{
		try 
		{
			JSONObject jsonObj = new JSONObject(json);

			HttpUtil.handleActionUrl(bridge.adWebView.getContext(), jsonObj);
			bridge.adWebView.adView.getListener().onAdClick();
		} 
		catch (Exception e) 
		{
			AdLog.logErrorThrowable(e);
		}
	}
}
