/*
 * Close-button handler for the inline ad. It calls close(), which detaches the view and starts a
 * reload.
 */
package com.fenvezo.sdk.remote.core;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
	final AdInterstitialView owner;
	
	CloseClickListener(AdInterstitialView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v)
	{
		owner.close();
	}
}
