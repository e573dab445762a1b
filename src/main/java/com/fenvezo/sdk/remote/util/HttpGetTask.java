/*
 * Runnable behind HttpUtil.httpGetAsync. It opens a connection with 6-second timeouts, reads the
 * whole body line by line (line breaks are dropped), logs the size and status at debug level, then
 * closes. The body is not returned anywhere. Any failure is logged as an error.
 */
package com.fenvezo.sdk.remote.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

final class HttpGetTask implements Runnable {
	
	final String url;
	final Context context;

	HttpGetTask(String url,Context context){
		this.url = url;
		this.context = context;
	}

	public void run() {
		try {
			AdLog.logDebug("AdUtil.httpGet  reqUrl=" + url);
			StringBuilder resultBuf = new StringBuilder();
			// openConnection only prepares the connection and sets the User-Agent; the explicit
			// connect below opens it.
			HttpURLConnection urlCon = HttpUtil.openConnection(context, url, 6000, 6000);
			urlCon.connect();
			BufferedReader br = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));
			String line = null;
			while ((line = br.readLine()) != null) {
				resultBuf.append(line);
			}
			// The fields are, in order: chars read, declared Content-Length (-1 when the server
			// sends none), status code, status message, and the body.
			AdLog.logDebugArgs(
					"AdUtil.get",
					String.format("Header: %d/%d %d %s \t%s", resultBuf.length(), urlCon.getContentLength(),
							urlCon.getResponseCode(), urlCon.getResponseMessage(), resultBuf));
			if (br != null)
				br.close();
			if (urlCon.getContentLength() < 0) {
				resultBuf.append("{error}");
			}
			urlCon.disconnect();
		} catch (Exception e) {
			AdLog.logErrorThrowable(e);
		}		
	}
}
