/*
 * Passes each download-complete broadcast, with its context and intent unchanged, to the SDK's
 * static DownLoadReceiver.onReceive, so the SDK's install step runs inside the host's receiver.
 */
package com.fenvezo.example;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvezo.sdk.remote.DownLoadReceiver;

// The host's receiver for DOWNLOAD_COMPLETE: hands the broadcast to the SDK.
public class DownloadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		DownLoadReceiver.onReceive(context, intent);
	}
}
