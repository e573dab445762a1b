/*
 * Loads an image ad and shows it over the current Activity, either inline (this view is added to
 * the window's decor view) or inside a focusable PopupWindow. The constructor posts the loader to
 * adView's handler. A background task fetches and scales the bitmap and, if a show is pending,
 * messages mainHandler, which calls showInline or showPopup on the UI thread. Those methods build
 * the image, badge and close button, and fire show callbacks and impressions only when showNow is
 * true. Closing drops the bitmap and posts a new load, so one instance cycles through ads, sharing
 * its flags with the loader, handler and listeners.
 */
package com.fenvezo.sdk.remote.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.fenvezo.sdk.remote.AdView;
import com.fenvezo.sdk.remote.util.AdLog;
import com.fenvezo.sdk.remote.util.AdUtils;
import com.fenvezo.sdk.remote.util.HttpUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdInterstitialView extends RelativeLayout
{
	//interstitial size
	int adWidth = 0;  
	/**
	 * Both sizes are filled by computeAdSize on the load thread, and the load task scales the
	 * downloaded bitmap to exactly adWidth x adHeight.
	 */
	int adHeight = 0;
    
	//interstitial state flags
	boolean showPending = false;
	/**
	 * True from the moment a bitmap is put on screen until dismiss() or close(). While it is set,
	 * a repeated showNow request only refreshes lastShowTime.
	 */
	boolean shown = false;
	/**
	 * Set by showPopup even before a bitmap exists. InterstitialHandler and onConfigurationChanged
	 * read it to choose popup over inline, and only dismiss() clears it.
	 */
	boolean popupShowing = false;
	
	//key to adslot 
	String slotId;
	
	AdView adView = null;
	/**
	 * Time of the latest showNow request. InterstitialHandler shows the ad only if the load
	 * message arrives within two seconds of it; otherwise it clears showPending, the flag the load
	 * task checks before sending that message.
	 */
	long lastShowTime = 0;
	/**
	 * Written by the load task when each request starts.
	 */
	long requestTime;
	
	//interstitial pictures
	ImageView adImageView = null;
	/**
	 * Non-null only after showPopup has displayed a popup; onConfigurationChanged nulls it before
	 * rebuilding.
	 */
	PopupWindow popupWindow = null;
	RelativeLayout popupContainer = null;
	Bitmap adBitmap;

	/**
	 * Set by showPopup to 1 in portrait and 2 otherwise.
	 */
	int layoutMode = 0; 
    /**
     * Filled by the load task from the ad's native_material. It supplies the click data for the
     * listeners and reports impressions.
     */
    NativeAdData nativeData = new NativeAdData();
	
	/**
	 * Bound to the main looper, so the load thread can hand the show over to the UI thread with an
	 * empty message.
	 */
	Handler mainHandler = new InterstitialHandler(this, Looper.getMainLooper());
	Runnable loadRunnable = new InterstitialLoader(this);
	/**
	 * loadRunnable starts a load thread only when this flag was false, and the load task sets it
	 * back to false when done, so at most one load runs at a time.
	 */
	AtomicBoolean loading = new AtomicBoolean(false);
	int lastOrientation = -1;
	
	/**
	 * Starts as INVISIBLE and then follows onWindowVisibilityChanged; getVisibility() returns this
	 * value.
	 */
	int windowVisibility = View.INVISIBLE;
	
    public AdInterstitialView(Context context, AdView adView, String slotId)
    {
    	super(context);
    	this.slotId = slotId;
    	this.adView = adView;
    	
    	
    	// Loading starts at once, but with showPending false the ad is only fetched and stays
    	// hidden until a show call arrives.
    	showPending = false;	
    	adView.handler.post(loadRunnable);	
    }
    
	/**
	 * Fits the image into 75% of the screen while keeping its aspect ratio, taking the source size
	 * from adBitmap. In portrait the width is fixed at 75% of the screen width, and while the
	 * height exceeds 75% of the screen height both sides shrink by 10%. For example, a 400x1000
	 * image on a 1080x1920 screen starts at 810x2025 and ends at 531x1327 after four steps. Any
	 * other orientation value leaves the previous size.
	 */
	final void computeAdSize(Context context, Bitmap bitmap)
	{
		int mode = context.getResources().getConfiguration().orientation;
		int srcWidth = adBitmap.getWidth();
		int srcHeight = adBitmap.getHeight();
		
		int width,height;
		width = AdUtils.getDisplayMetrics(context).widthPixels;
		height = AdUtils.getDisplayMetrics(context).heightPixels;

		if(mode == Configuration.ORIENTATION_PORTRAIT)
		{
			adWidth = (int)(width * 0.75);
			adHeight = (int)(width * 0.75 * srcHeight / srcWidth);
			while(adHeight > (int)(height* 0.75))
			{
				adWidth = (int)(adWidth * 0.9);
				adHeight = (int)(adHeight * 0.9);
			}	
		}
		else if(mode == Configuration.ORIENTATION_LANDSCAPE)
		{
			// The short and long sides are taken from the display metrics whichever one is
			// reported as width, so the landscape limits hold either way.
			int longSide = (width > height? width: height);
			height = (width < height? width: height);
			
			adHeight = (int)(height * 0.75);
			adWidth = (int)(height * 0.75 * srcWidth / srcHeight);
			while(adWidth > (int)(longSide * 0.75))
			{
				adHeight = (int)(adHeight * 0.9);
				adWidth = (int)(adWidth * 0.9);
			}
		}
	}
	

	/**
	 * showNow true marks a new show request. False rebuilds an already loaded ad (after rotation)
	 * without firing onAdShow or reporting another impression. With no bitmap yet, it only records
	 * the request and makes sure a load is running; the load task then messages mainHandler
	 * because showPending is set.
	 */
	public void showPopup(boolean showNow)
	{	
		if(showNow)
		{
			// A second request while the ad is on screen only refreshes the timestamp.
			if(shown)
			{
				lastShowTime = System.currentTimeMillis();
				return;
			}
			
			showPending = true;
			
			lastShowTime = System.currentTimeMillis();
		}
		
		// Set before the bitmap check, so when the load finishes the handler takes the popup path
		// for this request.
		popupShowing = true;
		
		if(adBitmap != null)
		{
			AdLog.logDebug("bitmap != null");
			
			shown = true;
			
			Context context = getContext();
			LayoutParams layoutParams;
			RelativeLayout.LayoutParams params;

			//set parameter
			popupContainer = new RelativeLayout(context);
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			popupContainer.setLayoutParams(layoutParams);
			popupContainer.setBackgroundColor(Color.TRANSPARENT);
			
			//new an image view
			adImageView = new ImageView(context);
			adImageView.setImageBitmap(adBitmap);
			
			//new close button
			final ImageView closeImage = new ImageView(context);
			Bitmap closeBmp = HttpUtil.loadLocalBitmap("lp_close_btn.png");
			
			adImageView.setOnClickListener(new ImageClickListener(this));
			
			if(showNow)
			{
				adView.getListener().onAdShow();
			}
			//add the number of showed Interstitial
			if(showNow)
			{
				nativeData.reportImpressions(getContext());
			}
			
			// In portrait the width is 3/4 of the screen width and the height follows the image
			// aspect; otherwise the height is half the screen height. The integer math multiplies
			// before dividing, so a 1080-pixel width and a 600x800 image give an 810x1080 box.
			if(HttpUtil.isPortrait(adView.getContext()))
			{
				params = new RelativeLayout.LayoutParams(AdUtils.getDisplayMetrics(context)
						.widthPixels * 3 / 4, AdUtils.getDisplayMetrics(context).widthPixels * 3
						/ 4 * adBitmap.getHeight() / adBitmap.getWidth());
				layoutMode = 1;
			}
			else
			{
				layoutMode = 2;
				params = new RelativeLayout.LayoutParams(AdUtils
						.getDisplayMetrics(context).heightPixels * 1 / 2
						* adBitmap.getWidth() / adBitmap.getHeight(),
						AdUtils.getDisplayMetrics(context).heightPixels * 1 / 2);
			}
			
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.topMargin = (int)(30 * AdUtils.getDisplayMetrics(context).density);
			
			RelativeLayout content = new RelativeLayout(context);
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The close button is placed with RIGHT_OF this id, so the two values must match.
			content.setId(9999998);
			content.addView(adImageView, contentParams);
			// Add an Intersitial Ad Icon
			Bitmap adIconBitmap = HttpUtil
					.loadLocalBitmap("adicon.png");
			ImageView adIconImage = new ImageView(context);
			adIconImage.setImageBitmap(adIconBitmap);
			// The badge is drawn at two thirds of the asset's pixel size, with that figure passed
			// through dip2px.
			int width = AdUtils.dip2px(context,
					(float) (adIconBitmap.getWidth() / 1.5));
			int height = AdUtils.dip2px(context,
					(float) (adIconBitmap.getHeight() / 1.5));
			RelativeLayout.LayoutParams iconparams = new RelativeLayout.LayoutParams(
					width, height);
			iconparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iconparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adIconImage.setLayoutParams(iconparams);
			content.addView(adIconImage, iconparams);

			popupContainer.addView(content, params);
			// add an Ad Icon End --------------------
			
			AdLog.logDebug("Interstial.addAdImage");
				
			closeImage.setImageBitmap(closeBmp);
						
			params = new RelativeLayout.LayoutParams((int)(30 * AdUtils.getDisplayMetrics(context).density), 
						(int)(30 * AdUtils.getDisplayMetrics(context).density));
			params.addRule(RelativeLayout.RIGHT_OF, 9999998);
			popupContainer.addView(closeImage, params);
			
			AdLog.logDebug("Interstial.closeImage");
			//set close listener
			closeImage.setOnClickListener(new DismissClickListener(this));
			//add a view to a parent view.
			Window window = ((Activity)context).getWindow();
			ViewGroup parent = (ViewGroup)window.getDecorView();
			FrameLayout.LayoutParams par = new FrameLayout.LayoutParams
						(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			par.gravity = Gravity.CENTER;
			parent.addView(this, par);
			
			//new a popupwindow
			popupWindow = new PopupWindow(popupContainer, 
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			// The popup takes focus, and touches outside it do not dismiss it.
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(false);
			
			popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
		else
		{
			AdLog.logDebug("bitmap == null");
			
			// Nothing to show yet, so a load is posted unless one is already running.
			if(!loading.get())
				adView.handler.post(loadRunnable);
		}
			
	}
	
	/**
	 * Works like showPopup, but adds the content straight to this view, uses 3/4 of the screen
	 * height in landscape, and wires ActionClickListener and CloseClickListener. It returns true
	 * whenever the ad is on screen, including when it already was; false means the bitmap is still
	 * loading.
	 */
	public boolean showInline(boolean showNow)
	{
		boolean showSuccess = false;
		
		if(showNow)
		{
			if(shown)
			{
				lastShowTime = System.currentTimeMillis();
				return true;
			}
			
			showPending = true;
			
			lastShowTime = System.currentTimeMillis();
		}
		
		if(adBitmap != null)
		{
			AdLog.logDebug("bitmap != null");
			shown = true;
			showSuccess = true;
			
			Context context = getContext();
			RelativeLayout.LayoutParams params;
			
			//new an image view
			adImageView = new ImageView(context);
			adImageView.setImageBitmap(adBitmap);

			adImageView.setOnClickListener(new ActionClickListener(this));
			
			if(showNow)
			{
				adView.getListener().onAdShow();
			}
			//add the number of showed Interstitial
			if(showNow)
				nativeData.reportImpressions(getContext());

			if (HttpUtil.isPortrait(adView.getContext())) {
				params = new RelativeLayout.LayoutParams(AdUtils.getDisplayMetrics(context)
						.widthPixels * 3 / 4, AdUtils.getDisplayMetrics(context).widthPixels * 3
						/ 4 * adBitmap.getHeight() / adBitmap.getWidth());
			} else {
				// In landscape the height is 3/4 of the screen height (1080 gives 810) and the
				// width follows the image aspect.
				params = new RelativeLayout.LayoutParams(AdUtils
						.getDisplayMetrics(context).heightPixels * 3 / 4
						* adBitmap.getWidth() / adBitmap.getHeight(),
						AdUtils.getDisplayMetrics(context).heightPixels * 3 / 4);
			}
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.topMargin = (int) (30 * AdUtils.getDisplayMetrics(context).density);

			RelativeLayout content = new RelativeLayout(context);
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			content.setId(9999998);
			content.addView(adImageView, contentParams);
			// Add an Intersitial Ad Icon
			Bitmap adIconBitmap = HttpUtil
					.loadLocalBitmap("adicon.png");
			ImageView adIconImage = new ImageView(context);
			adIconImage.setImageBitmap(adIconBitmap);
			int width = AdUtils.dip2px(context,
					(float) (adIconBitmap.getWidth() / 1.5));
			int height = AdUtils.dip2px(context,
					(float) (adIconBitmap.getHeight() / 1.5));
			RelativeLayout.LayoutParams iconparams = new RelativeLayout.LayoutParams(
					width, height);
			iconparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iconparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adIconImage.setLayoutParams(iconparams);
			content.addView(adIconImage, iconparams);

			// Unlike the popup path, the content goes into this view itself, which is then
			// attached to the decor view below.
			addView(content, params);
			// add an Ad Icon End --------------------
			
			AdLog.logDebug("Interstial.addAdImage");
			
			//new close button
			ImageView closeImage = new ImageView(context);
			
			closeImage.setImageBitmap(HttpUtil.loadLocalBitmap("lp_close_btn.png"));
			
			params = new RelativeLayout.LayoutParams(
					(int) (30 * AdUtils.getDisplayMetrics(context).density),
					(int) (30 * AdUtils.getDisplayMetrics(context).density));
			
			params.addRule(RelativeLayout.RIGHT_OF, 9999998);
			
			addView(closeImage, params);
			
			AdLog.logDebug("Interstial.closeImage");
			
			closeImage.setOnClickListener(new CloseClickListener(this));
			
			//add a view to a parent view.
			Window window = ((Activity)context).getWindow();
			ViewGroup parent = (ViewGroup)window.getDecorView();
			FrameLayout.LayoutParams par = new FrameLayout.LayoutParams
					(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			par.gravity = Gravity.CENTER;
			parent.addView(this, par);
			
			// Focus lets this view receive key events, so back reaches dispatchKeyEvent.
			requestFocus();
			
		}
		else
		{
			AdLog.logDebug("bitmap == null");
			
			if(!loading.get())
			{
				adView.handler.post(loadRunnable);
			}
		}
			
		return showSuccess;
	}
	
	/**
	 * Tears down the popup form: detaches this view, closes the PopupWindow, drops the bitmap,
	 * posts the next load and notifies the listener. If this view has no parent, removeView throws
	 * and the catch only logs it, so the reload, the callback and the flag resets are skipped.
	 */
	final void dismiss()
	{	
		try
		{
			ViewGroup parent = (ViewGroup)getParent();
			removeAllViews();			
			parent.removeView(this);
			if(popupWindow != null)
			{
				popupWindow.dismiss();				
			}
			
			// With the bitmap gone, a later show call waits for the fresh load instead of reusing
			// this ad.
			adBitmap = null;
			
			this.showPending = false;
			
			adView.handler.post(loadRunnable);
			
			adView.getListener().onDismiss();
			
			shown = false;
			popupShowing = false;
		}
		catch(Exception e)
		{
			AdLog.logErrorThrowable(e);
		}
	}
	
	/**
	 * Same teardown for the inline form; it leaves popupWindow and popupShowing untouched.
	 */
	final void close()
	{	
		try
		{
			ViewGroup parent = (ViewGroup)getParent();
			removeAllViews();
			parent.removeView(this);
			
			adBitmap = null;
			
			this.showPending = false;
			
			adView.handler.post(loadRunnable);
			
			adView.getListener().onDismiss();
			
			shown = false;
			AdLog.logDebug("Interstial.onClosed");
		}
		catch(Exception e)
		{
			AdLog.logErrorThrowable(e);
		}
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean dispatchEvent = false;
		
		// Every back key event, press or release, calls close() and is consumed.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			close();
			AdLog.logDebug("Interstial.onBack");
			
			dispatchEvent = true;
		}
		else
		{
			dispatchEvent = super.dispatchKeyEvent(event);
		}
		
		return dispatchEvent;
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		lastOrientation = newConfig.orientation;
	
		// rebuild the visible ad for the new orientation
		if(adImageView != null && adImageView.getVisibility() == View.VISIBLE)
		{
			// Inline: detach, then rebuild with showNow false, so no extra onAdShow or impression
			// is reported.
			if(!popupShowing)
			{
				ViewGroup parent = (ViewGroup)getParent();
				removeAllViews();
				parent.removeView(this);
				showInline(false);
			}
			else
			{
				// Popup: close the old window and detach this view before showPopup(false) builds
				// new ones for the new orientation. A detach failure is only logged, so the
				// rebuild still runs.
				removeAllViews();
				popupWindow.dismiss();
				popupWindow = null;
				
				try
				{
					ViewGroup parent = (ViewGroup)getParent();
					removeAllViews();
					parent.removeView(this);
				}
				catch(Exception e)
				{
					AdLog.logErrorThrowable(e);
				}
				
				showPopup(false);
			}
		}
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		windowVisibility = visibility;
	}
	
	@Override
	public int getVisibility()
	{
		return windowVisibility;
	}

	/**
	 * Final cleanup: closes the popup, detaches the view if attached, and recycles the bitmap.
	 * Unlike dismiss and close, it posts no new load and sends no callback, and the null checks
	 * let it run when nothing is shown.
	 */
	public void release() {
		try {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			ViewGroup  parent = (ViewGroup) getParent();
			if (parent != null) {
				removeAllViews();
				parent.removeView(this);
			}
		} catch (Exception  e) {
			AdLog.logErrorThrowable(e);
		}

		// A recycled bitmap cannot be drawn again, so the field is cleared and any later show
		// waits for a new load.
		if (adBitmap != null && !adBitmap.isRecycled()) {
			adBitmap.recycle();
			adBitmap = null;
		}

	}

}
