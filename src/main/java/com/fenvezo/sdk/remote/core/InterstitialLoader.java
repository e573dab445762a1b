/*
 * Posted runnable that starts at most one background load thread at a time, using the owner's
 * loading flag as a gate.
 */
package com.fenvezo.sdk.remote.core;

class InterstitialLoader implements Runnable
{
	final AdInterstitialView owner;
	
	InterstitialLoader(AdInterstitialView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		if(!owner.loading.getAndSet(true))
		{
			new Thread(new InterstitialLoadTask(this)).start();
		}
	}
}
