/*
 * Rotates banner ads every 30 seconds on adView.handler. Each run takes the next record from the
 * shared static adQueue, loads it into the web view and reschedules itself. When the queue runs
 * dry it asks for more ads, but only while the screen is unlocked.
 */
package com.fenvezo.sdk.remote.core;

import com.fenvezo.sdk.remote.util.AdConfig;
import com.fenvezo.sdk.remote.util.AdLog;

class AdSwitchTask implements Runnable
{
	final BannerAdView owner;  
	boolean firstAdPending;
	
	AdSwitchTask(BannerAdView owner)
	{
		this.owner = owner;
		firstAdPending = true;
	}

	@Override
	public void run() 
	{
		AdLog.logDebug("swithThread start running,id:"+Thread.currentThread()+
					" rest:" + BannerAdView.adQueue);
		AdRecord record = BannerAdView.adQueue.poll();
		AdLog.logDebug("switchThread：end of polling from adQueue:"+ record);
		if(record != null)
		{
			owner.webView.adRecord = record;
			if(BannerAdView.adQueue.isEmpty())
			{
				AdLog.logDebug("requestThread requesting... & the last ad is taken out");
				if(owner.isScreenUnlocked())
					owner. adView.handler.post(owner.requestTask);
				else
					AdLog.logError("can not start request thread,because screen is off");
			}
			
			// onAdReady fires only for the first ad this task shows.
			if(firstAdPending)
			{
				owner.adView.getListener().onAdReady("");
				firstAdPending = false;
			}
			
			owner.webView.loadAd(record);
			owner.adView.getListener().onAdSwitch();
			owner.adView.getListener().onAdShow();
			owner.adView.handler.postDelayed(this, 30000L);
			
			AdConfig.retryDelay = 1000;
		}
		else
		{
			if(owner.isScreenUnlocked())
				owner.adView.handler.post(owner.requestTask);
			else
				AdLog.logError("can not start request thread,because screen is off");
			
			// back off the retry delay, capped at the switch interval
			AdConfig.retryDelay += 1000;
			
			// Starting from the reset value of 1000, empty polls retry after 2000 ms, then 3000
			// ms, and so on up to 30000. removeCallbacks keeps only one run pending.
			owner.adView.handler.removeCallbacks(this);
			owner.adView.handler.postDelayed(this, 
					Math.min(AdConfig.retryDelay, 30000));
		}	
		AdLog.logDebug("swithThread end running,id:"+Thread.currentThread());
	}
}
