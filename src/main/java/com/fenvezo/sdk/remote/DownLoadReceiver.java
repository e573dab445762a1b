/*
 * Handles a download-complete broadcast forwarded by a host receiver. The intent's download id is
 * looked up among the records saved under "DOWNLIST". Only a download found there gets its file
 * opened with an APK-typed VIEW intent, so the system package installer can take it.
 */
package com.fenvezo.sdk.remote;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvezo.sdk.remote.util.AdLog;
import com.fenvezo.sdk.remote.util.DownloadInfo;
import com.fenvezo.sdk.remote.util.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class DownLoadReceiver {

	public static void onReceive(Context context, Intent intent) {

		AdLog.logDebug("DownLoadReceiver:" + intent.getAction()); 
		// -1 when the extra is absent.
		long downid = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		JSONArray downloadList = PrefsHelper.getJsonArray(context, "DOWNLIST");
		boolean flag = false;
		DownloadInfo info = null;
		// A linear search that stops at the first record whose id equals downid.
		for (int i = 0; i < downloadList.length(); i++) {
			try {
				info = new DownloadInfo(downloadList.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (info != null ) {
				if (info.getDownloadId() == downid) {
					flag = true;
					break;
				}
			}
		}
		if (flag) {
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri downloadUri = dm.getUriForDownloadedFile(downid);
			// DownloadManager returns null when the download did not succeed, so no install screen
			// is opened.
			if (downloadUri == null) {
				return;
			}
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Required because the context here may be an application or receiver context rather
			// than an Activity.
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setDataAndType(downloadUri, "application/vnd.android.package-archive");
			context.startActivity(installIntent);
		}
	}
}
