/*
 * Callback contract for ad lifecycle events: ready, failed, shown, clicked, dismissed and
 * switched.
 */
package com.fenvezo.sdk.remote;

public interface AdViewListener {
	
		public void onAdReady(String msg);

		public void onAdFailed(String arg0);

		public void onAdShow();

		public void onAdClick();

		public void onDismiss();

		public void onAdSwitch();

}
