/*
 * Static helpers shared by the SDK: connections routed by APN with a stored User-Agent, a JSON
 * POST, prefs and manifest lookups, and ad-click dispatch. handleActionUrl is the main path. It
 * parses an action JSON, fires its tracking URLs through startBatchDownload, then either opens a
 * page (through the in-app proxy activity or a browser) or enqueues an APK through
 * DownloadManager. Enqueued downloads are recorded in the "DOWNLIST" prefs. The static fields are
 * process-wide state reused across calls.
 */
package com.fenvezo.sdk.remote.util;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.fenvezo.sdk.remote.AdView;
import com.fenvezo.sdk.remote.App2Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class HttpUtil {
	static int appActivityState = -1;// -1:未知状态;1:有应用自带的Activity;0:没有应用自带的Activity
	static boolean adEnabled = true;

	static JSONArray downloadList = null;
	static int downloadMode = 3;// 1:防连点 2:黑名单模式 3:直接下载
	static String lastDownloadUrl = "";
	/**
	 * Static, so a value set by one handleActionUrl call stays until a later call assigns it
	 * again.
	 */
	static boolean canDownload = false;

	// cmwap/uniwap/3gwap APN代理
	private static final Proxy wapProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
	// ctwap APN代理
	private static final Proxy ctWapProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80));

	public static ClassLoader classLoader = null;
	private static boolean loaded = false;

	// 获得广源id
	public static String getFenvezoId(Context ctx) {
		// Returns "" when the id has never been stored.
		SharedPreferences prefs = ctx.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
		return prefs.getString("adroiid", "");
	}

	/**
	 * Caches the answer in appActivityState. The first call scans the app's declared activities
	 * for the proxy activity name and records 1 if found, otherwise 0. A failed lookup, such as a
	 * null activities array, is caught and also records 0. Later calls answer from the cache
	 * without rescanning.
	 */
	public static boolean hasAppActivity(Context ctx) {
		if (appActivityState != 0 && appActivityState != 1) {
			try {
				ActivityInfo[] infos = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
				String proxyActivityName = getProxyActivityName();
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].name.equals(proxyActivityName)) {
						appActivityState = 1;
						return true;
					}
				}
			} catch (Exception e) {
				AdLog.logDebugThrowable(e);
			}
			appActivityState = 0;
			AdLog.logDebug("hasAppActivity:" + (appActivityState != 0));
		} else if (appActivityState == 1)
			return true;
		return false;
	}

	/**
	 * Wi-Fi wins whenever it is available. Otherwise, on mobile, the lowercased APN picks the
	 * proxy: for example, "CMWAP" becomes "cmwap" and uses wapProxy, while other APNs connect
	 * directly. The connection is returned unconnected, so the caller must call connect or read
	 * from it.
	 */
	public static HttpURLConnection openConnection(Context context, String urlString, int connectTimeout, int readTimeout) throws IOException {
		URL url = new URL(urlString);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobilenet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifinet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		HttpURLConnection httpUrlConnection = null;
		if ((null != wifinet) && wifinet.isAvailable()) {
			AdLog.logDebugArgs("", "WIFI is available");
			httpUrlConnection = (HttpURLConnection) url.openConnection();
		} else if ((null != mobilenet) && mobilenet.isAvailable()) // 网络类型为移动网络
		{
			String str = mobilenet.getExtraInfo();
			String currentAPN = str != null ? str.toLowerCase() : "";
			AdLog.logDebugArgs("current APN", currentAPN);
			if (currentAPN.startsWith("cmwap") || currentAPN.startsWith("uniwap") || currentAPN.startsWith("3gwap"))// 如果当前接入点是wap，那么需要链接代理
				httpUrlConnection = (HttpURLConnection) url.openConnection(wapProxy);
			else if (currentAPN.startsWith("ctwap"))// 电信wap
				httpUrlConnection = (HttpURLConnection) url.openConnection(ctWapProxy);
			else {
				httpUrlConnection = (HttpURLConnection) url.openConnection();
			}
		} else {
			httpUrlConnection = (HttpURLConnection) url.openConnection();
		}
		httpUrlConnection.setConnectTimeout(connectTimeout);
		httpUrlConnection.setReadTimeout(readTimeout);
		// Uses the value stored by saveUserAgent, or "" if none was ever saved.
		httpUrlConnection.setRequestProperty("User-Agent", getUserAgent(context));
		return httpUrlConnection;
	}

	public static void saveUserAgent(Context c, String userAgent) {
		// A null agent is ignored, so the stored value is kept. commit writes synchronously.
		if (userAgent != null) {
			SharedPreferences sp = c.getSharedPreferences("fenvezo.sdk.ua", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("User-Agent", userAgent);
			editor.commit();
		}
	}

	private static String getUserAgent(Context c) {
		SharedPreferences sp = c.getSharedPreferences("fenvezo.sdk.ua", Context.MODE_PRIVATE);
		String ua = sp.getString("User-Agent", "");
		return ua;
	}

	//http协议的方式请求Url是直接获得输入流，然后得到返回结果
	public static void httpGetAsync(final Context c, final String url) {
		(new Thread(new HttpGetTask(url,c))).start();
	}

	/**
	 * Runs synchronously on the calling thread. The result is the response body only on HTTP 200.
	 * On any other status, or on any exception, it is "{}", so callers always get parseable JSON
	 * text.
	 */
	public static String postJson(Context c, String url, JSONObject serverRequest) {
		String jsonResponse = "{}";
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("Content-Type", "application/json");
		httpPost.addHeader("User-Agent", getUserAgent(c));
		try {
			StringEntity stringEntity = new StringEntity(serverRequest.toString());
			httpPost.setEntity(stringEntity);
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);// 连接超时时间：6000ms 6秒
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 6000);// 读取数据的超时时间：6000ms 6秒
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = response.getEntity();
				jsonResponse = EntityUtils.toString(httpEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AdLog.logDebug(e.toString());
		}
		return jsonResponse;
	}

	public static boolean hasPermission(Context context, String permission) {
		boolean flag = true;
		// Only an explicit denial gives false.
		if (context.getApplicationContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
			flag = false;
		}
		AdLog.logDebugArgs("hasPermission ", flag + " | " + permission);
		return flag;
	}

	/**
	 * The value is converted with toString whatever its type, so an integer meta-data value 123
	 * gives "123". A missing key, missing meta-data or a failed lookup all give "Unknown".
	 */
	public static String getMetaData(Context context, String key) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				Object appid = ai.metaData.get(key);
				if (appid != null) {
					String ret = appid.toString();
					if (ret != null)
						return ret;
					else
						AdLog.logDebug("Could not read " + key + " meta-data from AndroidManifest.xml.");
				}
			}
		} catch (Exception e) {
			AdLog.logError("Could not read " + key + " meta-data from AndroidManifest.xml.");
			e.printStackTrace();
		}
		return "Unknown";
	}

	public static boolean isPackageInstalled(Context context, String packname) {
		boolean installed = false;
		try {
			// An unknown package throws NameNotFoundException, which is logged and gives false.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packname, 0);
			if (info != null && packname.equals(info.packageName)) {
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			AdLog.logErrorThrowable(e);
		}
		return installed;
	}

	public static void openUrl(Context ctx, String str, int action, JSONObject clickUrlObj) {
		if (action == 2) {
			// DL
			Intent intent = new Intent();
			intent.setData(Uri.parse(str));
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);

		} else if (action == 1) {
			// LP
			Intent launchIntent = null;

			if (isPackageInstalled(ctx, "com.google.android.browser")) {
				launchIntent = ctx.getPackageManager().getLaunchIntentForPackage("com.google.android.browser");
			} else if (isPackageInstalled(ctx, "com.android.browser")) {
				launchIntent = ctx.getPackageManager().getLaunchIntentForPackage("com.android.browser");
			}

			if (!str.startsWith("http://") && !str.startsWith("https://")) {
				str = "http://" + str;
			}

			if (launchIntent == null) {
				launchIntent = new Intent();
			}
			launchIntent.setData(Uri.parse(str));
			launchIntent.setAction("android.intent.action.VIEW");
			launchIntent.addCategory("android.intent.category.DEFAULT");
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(launchIntent);
		}
	}

	/**
	 * On success, returns an empty object. The "reason" key is present only when the action is
	 * unknown or an exception was caught. A missing "act" reads as 0, which does nothing. "inapp"
	 * defaults to true.
	 */
	public static JSONObject handleActionUrl(Context ctx, JSONObject infos) {
		JSONObject result = new JSONObject();
		try {
			String url = infos.optString("url");
			JSONObject extra = new JSONObject(infos.optString("extra", "{}"));
			AdLog.logDebug("handleActionUrl extra:" + extra + " actionJson:" + infos);
			JSONArray cmUrls = new JSONArray(extra.optString("cmurl", "[]"));
			AdLog.logDebug(cmUrls.toString());
			int action = extra.optInt("act");
			boolean inapp = extra.optBoolean("inapp", true);

			switch (action) {
			case 0:

				break;
			case 1:// LP
				startBatchDownload(ctx, cmUrls);// 下载cmurl
				try {
					AdLog.logDebug("handleActionUrl LP");
					// The proxy activity receives App2Activity's name plus the normalised url and
					// extra. If starting it throws, the catch below falls back to the browser
					// path.
					if (inapp && hasAppActivity(ctx)) {
						Intent intent = new Intent();
						intent.setClassName(ctx, getProxyActivityName());
						intent.putExtra("remote_activity", App2Activity.class.getName());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						boolean flag = url.startsWith("http://") || url.startsWith("https://");
						intent.putExtra("url", flag ? url : "http://" + url);
						intent.putExtra("extra", extra.toString());
						ctx.startActivity(intent);
					} else {
						openUrl(ctx, url, action, extra);
					}
				} catch (Exception e) {
					AdLog.logDebugArgs("devtester", "lp failed:" + e);
					openUrl(ctx, url, action, extra);
				}
				break;
			case 2:// DL
				startBatchDownload(ctx, cmUrls);// 先下载cmurl
				if (inapp) { // APK下载
					if (downloadMode == 1) { // mode = 1 防连点
						if (lastDownloadUrl == "" || (lastDownloadUrl != "" && lastDownloadUrl != url))
							canDownload = true;
					} else if (downloadMode == 2) {// mode = 2，黑名单模式
						boolean hasNew = PrefsHelper.getBoolean(ctx, "DOWNLOAD_HAS_NEW");
						// Reloads the list from prefs when it is not cached or when
						// DOWNLOAD_HAS_NEW is set, then clears the flag.
						if (downloadList == null || hasNew) {
							downloadList = PrefsHelper.getJsonArray(ctx, "DOWNLIST");
							PrefsHelper.saveBoolean(ctx, "DOWNLOAD_HAS_NEW", false);
						}
						// An empty list leaves canDownload at whatever an earlier call set.
						if (downloadList.length() > 0) {
							canDownload = true;
							for (int i = 0; i < downloadList.length(); i++) {
								DownloadInfo info = new DownloadInfo(downloadList.getJSONObject(i));
								if (info.getClickUrl() == (url)) {
									canDownload = false;
									break;
								}
							}
						}
					} else if (downloadMode == 3) {
						canDownload = true;
					}
					
					AdLog.logDebug("handleActionUrl DL: candown =" + canDownload);
					if (canDownload) {
						DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
						Request req = new Request(Uri.parse(url));
						// The name depends only on the URL, so the same URL always maps to the
						// same 32-hex-character file name plus ".apk".
						String mFileName = md5(url) + ".apk";
						req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "fenvezo/" + mFileName);
						// The download waits for Wi-Fi. enqueue returns the id stored in the
						// record.
						req.setAllowedNetworkTypes(Request.NETWORK_WIFI);
						long downloadId = dm.enqueue(req);
						// The recorded path is built as a separate string here, not read back from
						// DownloadManager.
						String filePath = "/sdcard/" + Environment.DIRECTORY_DOWNLOADS + "/fenvezo/" + mFileName;
						DownloadInfo info = new DownloadInfo(url, extra, filePath, downloadId);
						lastDownloadUrl = url;
						if (downloadList == null)
							downloadList = PrefsHelper.getJsonArray(ctx, "DOWNLIST");
						// The whole array is saved, and the flag is set so that the next mode-2
						// call reloads it from prefs.
						downloadList.put(info.toJson());
						PrefsHelper.saveJsonArray(ctx, "DOWNLIST", downloadList);
						PrefsHelper.saveBoolean(ctx, "DOWNLOAD_HAS_NEW", true);
					}
				} else {
					HttpUtil.openUrl(ctx, url, action, extra);
				}
				break;
			// Unknown act values return a reason directly without going through the exception
			// path.
			default:
				AdLog.logError("no action found");
				result.put("reason", "no action found");
				return result;
			}
		} catch (Exception e) {
			AdLog.logDebug("handleActionUrl exception:" + e);
			try {
				result.put("reason", "action failed:" + infos.optString("url"));
			} catch (Exception e2) {
				AdLog.logErrorThrowable(e2);
			}
			return result;
		}
		return result;
	}

	public static Bitmap loadLocalBitmap(String name) {
		// Reads from the classpath under "/res/", not from Android resources.
		return BitmapFactory.decodeStream(HttpUtil.class.getResourceAsStream("/res/" + name));
	}

	/**
	 * Only the connect timeout is set, not a read timeout. Returns null on any failure. The stream
	 * is closed only on the success path.
	 */
	public static Bitmap downloadBitmap(String url, int connectTimeout) {
		Bitmap bmp = null;
		try {
			URLConnection uc = new URL(url).openConnection();
			HttpURLConnection conn = (HttpURLConnection) uc;
			conn.setConnectTimeout(connectTimeout);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			AdLog.logErrorThrowable(e);
		}
		return bmp;
	}

	public static Bitmap downloadBitmapDefault(String url) {
		return downloadBitmap(url, 6000);
	}

	/**
	 * 功能：获取系统的android id
	 */
	public static String getAndroidId(Context ctx) {
		// The result may be null and is returned as-is.
		String id = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		AdLog.logDebug("android id=== " + id);
		return id;
	}

	/**
	 * Each digest byte becomes two lowercase hex chars, high nibble first, so byte 0xA3 gives "a3"
	 * and the result is always 32 chars. getBytes uses the platform default charset. Returns null
	 * only if MD5 is unavailable.
	 */
	public static String md5(String src) {
		byte[] data = src.getBytes();
		char[] md5String;
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.update(data);
			byte[] digest = algorithm.digest();// 16 bytes
			md5String = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = digest[i];
				md5String[k++] = hexDigits[byte0 >>> 4 & 0xf];
				md5String[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(md5String);
		} catch (NoSuchAlgorithmException e) {
			AdLog.logErrorThrowable(e);
			return null;
		}
	}

	public static String getProxyActivityName() {
		return AdView.getProxyPackName() + ".AppActivity";
	}

	/**
	 * Fire-and-forget: returns as soon as the thread starts.
	 */
	public static void startBatchDownload(Context c, JSONArray urls) {
		(new Thread(new BatchDownloadTask(urls,c))).start();
	}

	public static boolean isPortrait(Context context) {
		int orientation = context.getResources().getConfiguration().orientation;
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			return true;
		case Configuration.ORIENTATION_LANDSCAPE:
			return false;
		// Undefined or square orientations count as portrait.
		default:
			return true;
		}
	}
}
