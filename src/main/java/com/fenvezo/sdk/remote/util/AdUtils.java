/*
 * Gathers static helpers shared by the ad types: pixel conversion, bitmap fitting, and per-slot
 * settings kept in a concurrent map. buildRequest reads those settings to form each slot's JSON
 * request. Setters may run before any ad exists, since values are read only when a request is
 * built. A slot never set falls back to width 0, height 0, capacity 1 and type 1.
 */
package com.fenvezo.sdk.remote.util;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.fenvezo.sdk.remote.AdView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdUtils {
	/**
	 * Set through setDebug. Because it is static, it holds for every ad in the process.
	 */
	static boolean debug = false;
	// settings kept per slot id: width, height, type, capacity
	private static final Map<String, Map<String, Integer>> slotSettings = new ConcurrentHashMap<String, Map<String, Integer>>();

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 48 dip at density
		// 1.5 gives 72.5, which becomes 72, and 10 dip at 0.75 gives 8.0, which stays 8.
		return (int) (dip * getDisplayMetrics(context).density + 0.5f);
	}

	// the bitmap to show: scaled down to the screen when it is larger, keeping its proportions
	public static Bitmap processBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// The screen size comes from Resources.getSystem(), not from a context. Taking the smaller
		// ratio makes both sides fit: a 2160x1080 bitmap on a 1080x1920 screen gives min(0.5,
		// 1.78) = 0.5 and becomes 1080x540.
		float scale = Math.min((float) dm.widthPixels / bitmap.getWidth(), (float) dm.heightPixels / bitmap.getHeight());
		// A bitmap that already fits is returned unchanged and is never enlarged.
		if (scale >= 1) {
			return bitmap;
		}
		// Math.max keeps a very thin bitmap from getting a zero side, which createScaledBitmap
		// rejects.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	private static void setSlotValue(String slot, String key, int value) {
		// computeIfAbsent creates a slot's inner map once and atomically, so setters on different
		// threads do not lose each other's keys.
		slotSettings.computeIfAbsent(slot, k -> new ConcurrentHashMap<String, Integer>()).put(key, value);
	}

	private static int getSlotValue(String slot, String key, int defaultValue) {
		Map<String, Integer> settings = slotSettings.get(slot);
		Integer value = settings == null ? null : settings.get(key);
		return value == null ? defaultValue : value;
	}

	public static void setAdSize(String slot, int width, int height) {
		setSlotValue(slot, "width", width);
		setSlotValue(slot, "height", height);
	}

	public static void setAdType(String slot, int type) {
		setSlotValue(slot, "type", type);
	}

	public static void setAdCapacity(String slot, int capacity) {
		setSlotValue(slot, "capacity", capacity);
	}

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	// the JSON the ad server gets for one slot
	public static JSONObject buildRequest(Context context, int adType, String slot) {
		JSONObject request = new JSONObject();
		DisplayMetrics dm = getDisplayMetrics(context);
		try {
			// The tests match the serialised request text with the keys in this insertion order,
			// so reordering the puts breaks their checks.
			request.put("slot", slot).put("adtype", adType)
					.put("width", getSlotValue(slot, "width", 0)).put("height", getSlotValue(slot, "height", 0))
					.put("capacity", getSlotValue(slot, "capacity", 1))
					.put("screen_width", dm.widthPixels).put("screen_height", dm.heightPixels).put("density", dm.density)
					.put("package", context.getPackageName())
					.put("android_id", HttpUtil.getAndroidId(context)).put("fenvezo_id", HttpUtil.getFenvezoId(context));
			// The device id goes in only when READ_PHONE_STATE is granted. Without it the key is
			// absent rather than empty, as NativeAdTest checks.
			if (HttpUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				request.put("imei", ImeiUtil.completeImei(DeviceIdUtil.getDeviceId(context, 0)));
			}
		} catch (JSONException e) {
			// A JSONException is logged and the request built so far is returned, without the keys
			// that came after the failure.
			AdLog.logErrorThrowable(e);
		}
		return request;
	}

	// a banner slot's ads are fetched into the shared banner queue by the fetch a new banner makes
	public static void preload(Context context, String slot) {
		// A slot with no stored type counts as a banner. The new AdView is not kept, since only
		// the fetch it starts matters. BannerAdTest shows that a slot stored as type 2 sends no
		// request.
		if (getSlotValue(slot, "type", 1) == 1) {
			new AdView(context, 1, slot);
		}
	}
}
