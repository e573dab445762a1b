/*
 * Gives the SDK tests one way to start the example host and wait. launch and plainActivity start
 * AdServer on the shared inventory file. The waits reuse ExampleRun.idleUntil with a ten-second
 * looper budget, polling state that other threads write: the host's events and AdServer's log.
 */
package com.fenvezo.sdk.remote;

import android.app.Activity;
import android.os.Bundle;

import com.fenvezo.example.ExampleRun;
import com.fenvezo.example.MainActivity;
import com.fenvezo.stubs.AdServer;

import org.robolectric.Robolectric;

// Starts the example host against the ad server stand-in, as ExampleRun does, and waits for what arrives.
public final class Host {

	public static MainActivity launch(String slot, int type) throws Exception {
		return ExampleRun.launch("stubs/inventory.json", slot, type);
	}

	// the first event with that method, waited for up to ten seconds
	public static Bundle await(MainActivity activity, String method) throws InterruptedException {
		// The wait looks for the method as a substring of methods(). The loop then needs an exact
		// match and otherwise fails, listing the events that did arrive.
		ExampleRun.idleUntil(() -> activity.methods().contains(method), 10000);
		for (Bundle event : activity.events) {
			if (method.equals(event.getString("method"))) {
				return event;
			}
		}
		throw new AssertionError("no " + method + " in " + activity.methods());
	}

	// waits until the stand-in has received that many requests holding the text
	public static boolean awaitRequests(String text, int count) throws InterruptedException {
		return ExampleRun.idleUntil(() -> AdServer.count(text) >= count, 10000);
	}

	/**
	 * A bare activity with no SDK setup, for tests that build their own ads on it.
	 */
	public static Activity plainActivity() throws Exception {
		AdServer.start("stubs/inventory.json");
		return Robolectric.buildActivity(Activity.class).setup().get();
	}
}
