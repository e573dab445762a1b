/*
 * Close-button handler for the popup ad. It calls dismiss(), which also closes the PopupWindow and
 * clears popupShowing.
 */
package com.fenvezo.sdk.remote.core;

import android.view.View;

class DismissClickListener implements View.OnClickListener
{
	final AdInterstitialView owner;
	
	DismissClickListener(AdInterstitialView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v)
	{
		owner.dismiss();
	}
}
