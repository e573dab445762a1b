/*
 * Copies WebView loading progress onto LoadingPageView's progress strip, showing the strip while a
 * page loads and hiding it once progress reaches 100.
 */
package com.fenvezo.sdk.remote.core;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

class ProgressChromeClient extends WebChromeClient {

	final LoadingPageView owner;
	final ProgressBar progressBar;

	ProgressChromeClient(LoadingPageView owner, ProgressBar progressBar) {
		super();
		this.owner = owner;
		this.progressBar = progressBar;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		progressBar.setProgress(newProgress);
		// Any value below 100 makes the strip visible again, so a new navigation brings it back.
		if (newProgress >= 100) {
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}

	}

}
