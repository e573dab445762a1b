/*
 * Drives the example host under Robolectric. launch starts AdServer on an inventory file, builds
 * MainActivity with the slot and type extras and makes its window visible. idleUntil then advances
 * the main looper while the SDK's background threads get real time. Host reuses launch and
 * idleUntil, so the SDK tests share this timing.
 */
package com.fenvezo.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenvezo.stubs.AdServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: runs MainActivity under Robolectric against the ad server stand-in.
// mvn -q test -Dtest=ExampleRun -Dslot=banner-sample -Dtype=1 [-Dinventory=stubs/inventory.json] [-Dseconds=10]
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		// System properties choose the inventory, slot and type. A non-numeric type or seconds
		// value throws NumberFormatException before AdServer starts.
		MainActivity activity = launch(System.getProperty("inventory", "stubs/inventory.json"),
				System.getProperty("slot", "banner-sample"), Integer.parseInt(System.getProperty("type", "1")));
		// The condition never holds, so the looper runs for the whole period: ten seconds gives
		// 100 steps of 100 ms.
		idleUntil(() -> false, Long.parseLong(System.getProperty("seconds", "10")) * 1000);
		System.out.println("events: " + activity.methods());
		System.out.println("the ad server received:");
		for (String line : AdServer.received) {
			System.out.println("  " + line);
		}
	}

	// starts the stand-in on the inventory, then MainActivity with the slot and type, in a visible window
	public static MainActivity launch(String inventory, String slot, int type) throws Exception {
		AdServer.start(inventory);
		Intent intent = new Intent().putExtra("slot", slot).putExtra("type", type);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		showWindow(activity);
		return activity;
	}

	// the window manager's part: makes the activity's window visible
	public static void showWindow(android.app.Activity activity) {
		// dispatchAppVisibility stands in for the window manager's call. The idle that follows
		// runs whatever the views post to the main looper in response.
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// runs the main looper, a tenth of a second of its time for each twentieth of a real one, until done or the time is up
	public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
		// millis counts looper time. Each step advances the looper 100 ms and sleeps 50 real ms so
		// network threads can answer, so 10000 ms means 100 steps and about five real seconds.
		for (long waited = 0; waited < millis; waited += 100) {
			if (done.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		return done.getAsBoolean();
	}
}
