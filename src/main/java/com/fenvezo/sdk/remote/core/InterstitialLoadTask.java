/*
 * Runs on a background thread to fetch one interstitial. It posts a type-3 request for the slot,
 * parses the JSON reply, downloads and processes the image, scales it to the size computeAdSize
 * picks, and stores the results on the owner. Failures go to onAdFailed; success calls onAdReady
 * and, if a show is pending, messages the main handler.
 */
package com.fenvezo.sdk.remote.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.fenvezo.sdk.remote.util.AdLog;
import com.fenvezo.sdk.remote.util.AdUtils;
import com.fenvezo.sdk.remote.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

class InterstitialLoadTask implements Runnable
{
	final InterstitialLoader loader;
	
	InterstitialLoadTask(InterstitialLoader loader)
	{
		this.loader = loader;
	}
	
	@Override
	public void run()
	{
		loader.owner.requestTime = System.currentTimeMillis();
		JSONObject request = AdUtils.buildRequest(loader.owner.adView.getContext(), 3, loader.owner.slotId);
		
		AdLog.logDebug("InterstialRq: " + request);
		
		String response = HttpUtil.postJson(loader.owner.adView.getContext().getApplicationContext(), 
										"http://api.adserver.example/search.shtml", request);
		// Tabs and line breaks become spaces before the reply is parsed as JSON.
		response = response.replaceAll("[\\t\\n\\r]", " ");
		
		try
		{
			JSONObject responseJson = new JSONObject(response);
			AdLog.logDebug("response>>>"+response);
			if(!responseJson.optBoolean("success"))
			{
				loader.owner.adView.getListener().onAdFailed(new JSONObject().put("eid", 1).put("info", "no ads return.").toString());
		
			}
			else
			{
				JSONArray adArray = responseJson.getJSONArray("ads");
				
				if(adArray != null && adArray.length() > 0)
				{
					// Only the first ad is used, and it must be of type 3; any other type is
					// reported as a wrong slot.
					if(adArray.getJSONObject(0).optInt("type") != 3)
					{
						loader.owner.adView.getListener().onAdFailed("please check you adslot,it's not Interstial type!!");
					}
					else
					{
						JSONObject interstialAd = adArray.getJSONObject(0).getJSONObject("native_material");
						AdLog.logDebug("interstialAd:" + interstialAd);
						loader.owner.nativeData.parseAd(interstialAd);
						loader.owner.adBitmap = HttpUtil.downloadBitmapDefault(interstialAd.getString("image_url"));
						
						loader.owner.adBitmap = AdUtils.processBitmap(loader.owner.adBitmap);
						int bitmapWidth = loader.owner.adBitmap.getWidth();
						int bitmapHeight = loader.owner.adBitmap.getHeight();
						
						loader.owner.computeAdSize(loader.owner.adView.getContext(), loader.owner.adBitmap);
						{
							Matrix matrix = new Matrix();
							// The scale factors map the processed bitmap onto the computed box;
							// for example, a 600x800 image fitted to 810x1080 is scaled by 1.35 on
							// both axes.
							matrix.postScale((float) loader.owner.adWidth / bitmapWidth, 
									(float) loader.owner.adHeight / bitmapHeight);
		
							loader.owner.adBitmap = Bitmap.createBitmap(loader.owner.adBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
						}
						
						loader.owner.adView.getListener().onAdReady("");
						if(loader.owner.showPending)
						{
							// Views must be built on the UI thread, so the show is handed to
							// mainHandler instead of being done here.
							loader.owner.mainHandler.sendEmptyMessage(0);
						}
					}
				}
				else
				{
					loader.owner.adView.getListener().onAdFailed(new JSONObject().put("eid", 1).put("info", "no ads return.").toString());
				}
			}				
		}
		catch(Exception e)
		{
			// Any exception inside the try, such as a missing key or a failed download, is
			// reported with an empty failure reason.
			loader.owner.adView.getListener().onAdFailed("");
			AdLog.logErrorThrowable(e);
		}
		
		// Cleared after every outcome handled above, so the next posted loadRunnable can start a
		// new thread.
		loader.owner.loading.set(false);
	}
}
