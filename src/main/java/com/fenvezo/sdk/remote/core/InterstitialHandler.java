/*
 * Runs on the main looper and receives the load task's message once a bitmap is ready, then shows
 * the ad in the form last requested, popup or inline.
 */
package com.fenvezo.sdk.remote.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class InterstitialHandler extends Handler
{
	final AdInterstitialView owner;
	
	InterstitialHandler(AdInterstitialView owner, Looper looper)
	{
		super(looper);
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		
		// show only if the show request came within the last two seconds
		if(System.currentTimeMillis() - owner.lastShowTime < 2000)
		{
			if(!owner.popupShowing)
				owner.showInline(true);
			else
				owner.showPopup(true);
		}
		else
		{
			// A stale request clears showPending, so later loads will not trigger a show.
			owner.showPending = false;
		}	
	}
}
