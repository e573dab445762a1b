/*
 * Builds an in-app browser as a vertical stack: a 40 dp bar holding back and forward image
 * buttons, a 5 dp progress strip, and a WebView filling the rest. The WebView reports history
 * changes through NavigationListener, which enables or disables the buttons so their state-list
 * backgrounds swap images, while ProgressChromeClient drives the strip. Callers finish with
 * destroy, which tears down the WebView and detaches this view.
 */
package com.fenvezo.sdk.remote.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenvezo.sdk.remote.util.AdLog;
import com.fenvezo.sdk.remote.util.AdUtils;
import com.fenvezo.sdk.remote.util.HttpUtil;

import org.json.JSONObject;

public class LoadingPageView extends LinearLayout implements View.OnClickListener,
		LoadingPageWebView.NavigationListener {

	RelativeLayout buttonBar;
	ImageView backButton;
	ImageView forwardButton;

	Activity activity;
	LoadingPageWebView webView;

	public LoadingPageView(final Activity activity, Handler fenvezoHandler,
			String url, JSONObject config) {
		super(activity);
		this.activity = activity;

		setOrientation(LinearLayout.VERTICAL);

		buttonBar = new RelativeLayout(activity);
		buttonBar.setId(898989);

		// Sizes are written in dp and turned into pixels by multiplying by screen density, then
		// truncated; for example 40 dp at density 2.0 gives an 80 px bar and at 1.5 gives 60 px.
		LinearLayout.LayoutParams bbLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int) (40 * AdUtils.getDisplayMetrics(activity).density));
		addView(buttonBar, bbLP);

		// 添加左右按钮
		backButton = new ImageView(activity);
		backButton.setOnClickListener(this);
		// Each button is a 25 dp square, centred vertically and held 10 dp in from its edge of the
		// bar; both buttons send clicks to this view's onClick.
		RelativeLayout.LayoutParams buttonLP = new RelativeLayout.LayoutParams(
				(int) (25 * AdUtils.getDisplayMetrics(activity).density),
				(int) (25 * AdUtils.getDisplayMetrics(activity).density));
		buttonLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		buttonLP.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonLP.leftMargin = (int) (10 * AdUtils.getDisplayMetrics(activity).density);
		buttonBar.addView(backButton, buttonLP);

		forwardButton = new ImageView(activity);
		forwardButton.setOnClickListener(this);
		RelativeLayout.LayoutParams button2LP = new RelativeLayout.LayoutParams(
				(int) (25 * AdUtils.getDisplayMetrics(activity).density),
				(int) (25 * AdUtils.getDisplayMetrics(activity).density));
		button2LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		button2LP.addRule(RelativeLayout.CENTER_VERTICAL);
		button2LP.rightMargin = (int) (10 * AdUtils.getDisplayMetrics(activity).density);
		buttonBar.addView(forwardButton, button2LP);

		initButtonBackgrounds();

		ProgressBar progressBar = new ProgressBar(activity, null,
				android.R.attr.progressBarStyleHorizontal);
		// A max of 100 matches the 0 to 100 range WebChromeClient passes to onProgressChanged, so
		// values are used without scaling.
		progressBar.setMax(100);
		int progressBarHeight = (int) (5 * AdUtils.getDisplayMetrics(activity).density);
		addView(progressBar, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, progressBarHeight));

		Drawable backgroundDrawable = new ColorDrawable(0xffe0e0e0);
		Drawable secondaryProgressDrawable = new ColorDrawable(0xff00ffff);
		Drawable progressDrawable = new ColorDrawable(0xffff850a);

		// Layers are a light grey track, then cyan and orange fills wrapped in ScaleDrawables
		// anchored left with full scale, so each fill's drawn width follows its drawable level
		// from nothing to the whole width.
		LayerDrawable ld = new LayerDrawable(new Drawable[] { backgroundDrawable,
				new ScaleDrawable(secondaryProgressDrawable, Gravity.LEFT, 1, 1),
				new ScaleDrawable(progressDrawable, Gravity.LEFT | Gravity.FILL_VERTICAL,
						1, 1) });
		progressBar.setProgressDrawable(ld);

		LayoutParams webviewLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		webView = new LoadingPageWebView(activity, fenvezoHandler);
		webView.setNavigationListener(this);
		webView.loadUrl(url);
		addView(webView, webviewLP);
		webView.setWebChromeClient(new ProgressChromeClient(this, progressBar));

		requestFocus();

	}

	/**
	 * With no parent the cast yields null, and the resulting NullPointerException is caught and
	 * logged, so a second call only adds a log line.
	 */
	private void removeFromParent() {
		try {
			ViewGroup parentView = (ViewGroup) this.getParent();
			parentView.removeView(this);
		} catch (Exception e) {
			AdLog.logErrorThrowable(e);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 初始化 left 和 right 按钮的背景
	 */
	@SuppressWarnings("deprecation")
	private void initButtonBackgrounds() {
		// Loads six images by file name, a pressed, an enabled and a disabled one per direction,
		// each wrapped in a BitmapDrawable tied to this view's resources.
		Bitmap LB_down = HttpUtil.loadLocalBitmap("left_down.png");
		BitmapDrawable LB_downdrawable = new BitmapDrawable(getResources(),
				LB_down);
		Bitmap LB_enable = HttpUtil.loadLocalBitmap("enable_left.png");
		BitmapDrawable LB_enabledrawable = new BitmapDrawable(getResources(),
				LB_enable);
		Bitmap LB_disable = HttpUtil.loadLocalBitmap("disable_left.png");
		BitmapDrawable LB_disabledrawable = new BitmapDrawable(getResources(),
				LB_disable);
		Bitmap RB_down = HttpUtil.loadLocalBitmap("right_down.png");
		BitmapDrawable RB_downdrawable = new BitmapDrawable(getResources(),
				RB_down);
		Bitmap RB_enable = HttpUtil.loadLocalBitmap("enable_right.png");
		BitmapDrawable RB_enabledrawable = new BitmapDrawable(getResources(),
				RB_enable);
		Bitmap RB_disable = HttpUtil.loadLocalBitmap("disable_right.png");
		BitmapDrawable RB_disabledrawable = new BitmapDrawable(getResources(),
				RB_disable);
		StateListDrawable leftListDrawable = new StateListDrawable();
		StateListDrawable rightListDrawable = new StateListDrawable();
		// A StateListDrawable shows the first state set the view's state satisfies, so the pressed
		// sets come first, enabled alone next, and the empty set last as a catch-all. Example: an
		// enabled button being pressed shows the down image, enabled and idle shows the enable
		// image, and after setEnabled(false) it falls through to the disable image.
		leftListDrawable.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_pressed, android.R.attr.state_selected,
				android.R.attr.state_focused }, LB_downdrawable);// 按下
		leftListDrawable.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_pressed }, LB_downdrawable);// 按下
		leftListDrawable.addState(new int[] { android.R.attr.state_enabled },
				LB_enabledrawable);// enable
		leftListDrawable.addState(new int[] {}, LB_disabledrawable);// disable

		rightListDrawable.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_pressed, android.R.attr.state_selected,
				android.R.attr.state_focused }, RB_downdrawable);// 按下
		rightListDrawable.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_pressed }, RB_downdrawable);// 按下
		rightListDrawable.addState(new int[] { android.R.attr.state_enabled },
				RB_enabledrawable);// enable
		rightListDrawable.addState(new int[] {}, RB_disabledrawable);// disable
		backButton.setBackgroundDrawable(leftListDrawable);
		forwardButton.setBackgroundDrawable(rightListDrawable);
	}

	@Override
	public void onBackStateChanged(boolean enable) {
		AdLog.logDebug("is back enable = " + enable);
		// Switching enabled flips the button's background between its enable and disable images,
		// and a disabled view does not deliver clicks to onClick.
		backButton.setEnabled(enable);

	}

	@Override
	public void onForwardStateChanged(boolean enable) {
		AdLog.logDebug("is forward enable = " + enable);
		forwardButton.setEnabled(enable);

	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			// The canGoBack and canGoForward checks make a click at either end of the history do
			// nothing, even if the button is still enabled.
			if (webView.canGoBack()) {
				webView.goBack();
			}
		} else if (v == forwardButton) {
			if (webView.canGoForward()) {
				webView.goForward();
			}
		}
	}

	/**
	 * Tears down in order: hide the WebView, stop any load, destroy it, then detach this view; the
	 * WebView must not be used afterwards, and any exception is logged rather than thrown.
	 */
	public void destroy() {
		try {
			webView.setVisibility(View.GONE);
			AdLog.logDebug("Loadingpageview onDestroy");
			webView.stopLoading();
			webView.destroy();
			removeFromParent();
		} catch (Exception e) {
			AdLog.logErrorThrowable(e);
		}
	}

}
