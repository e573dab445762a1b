/*
 * Lifecycle calls reach the SDK object in a fixed order. It is built and given onCreate first, so
 * onKeyDown and onDestroy can rely on it. A missing or unloadable "remote_activity" class stops
 * creation with an IllegalStateException that wraps the cause.
 */
package com.fenvezo.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fenvezo.sdk.remote.App2Activity;

// The host's proxy activity: builds the SDK activity named by "remote_activity" and forwards to it.
public class AppActivity extends Activity {
	private App2Activity remote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			remote = (App2Activity) Class.forName(getIntent().getStringExtra("remote_activity"))
					.getConstructor(Activity.class).newInstance(this);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		remote.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the keys the SDK object declines fall through to the platform's default handling.
		return remote.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		remote.onDestroy();
		super.onDestroy();
	}
}
