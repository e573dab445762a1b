/*
 * Click handler that showPopup sets on the popup image. It reports the click to the listener
 * first, then runs the ad's click action, and only logs any failure.
 */
package com.fenvezo.sdk.remote.core;

import android.view.View;

import com.fenvezo.sdk.remote.util.AdLog;
import com.fenvezo.sdk.remote.util.HttpUtil;

class ImageClickListener implements View.OnClickListener
{
	final AdInterstitialView owner;
	
	ImageClickListener(AdInterstitialView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v)
	{
		try
		{
			owner.adView.getListener().onAdClick();

				HttpUtil.handleActionUrl(owner.getContext(), owner.nativeData.getClickData());			
		}
		catch(Exception e)
		{
			AdLog.logErrorThrowable(e);
		}
	}
}
