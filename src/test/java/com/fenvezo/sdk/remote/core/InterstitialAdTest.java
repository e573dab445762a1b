/*
 * Tests the interstitial: shown in the window or in a popup, clicked, closed by the back key or a
 * button, shown on a request made before its data arrives, and a wrong-type slot failing while
 * another loads. The window form is found among the decor view's children. hostedAd records only
 * method names, so the event order can be compared as a list.
 */
package com.fenvezo.sdk.remote.core;

import static com.fenvezo.sdk.remote.Host.await;
import static com.fenvezo.sdk.remote.Host.awaitRequests;
import static com.fenvezo.sdk.remote.Host.launch;
import static com.fenvezo.sdk.remote.Host.plainActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.fenvezo.example.ExampleRun;
import com.fenvezo.example.MainActivity;
import com.fenvezo.sdk.remote.AdView;
import com.fenvezo.stubs.AdServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
	final List<String> events = new CopyOnWriteArrayList<String>();

	/**
	 * Returns the first AdInterstitialView directly under the decor view, or null once it has been
	 * removed.
	 */
	private static AdInterstitialView shown(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++) {
			if (decor.getChildAt(i) instanceof AdInterstitialView) {
				return (AdInterstitialView) decor.getChildAt(i);
			}
		}
		return null;
	}

	private AdView hostedAd(Activity activity) {
		AdView ad = new AdView(activity, 3, "interstitial-sample");
		ad.setListener(msg -> events.add(msg.getData().getString("method")));
		return ad;
	}

	@Test
	public void shownInTheWindowClickedAndClosedByTheBackKey() throws Exception {
		MainActivity activity = launch("interstitial-sample", 3);
		await(activity, "onAdShow");
		// MainActivity shows the ad on ready, so show follows ready directly, with no switch event
		// as a banner has.
		assertEquals("onAdReady onAdShow ", activity.methods());
		// Showing the ad requests its impression URL.
		assertTrue(awaitRequests("GET api.adserver.example/imp/inter1", 1));
		AdInterstitialView view = shown(activity);

		int clicks = AdServer.count("cm/inter1");
		// A click on the image reports onAdClick and requests the click monitor.
		view.adImageView.performClick();
		await(activity, "onAdClick");
		assertTrue(awaitRequests("cm/inter1", clicks + 1));

		int searches = AdServer.count("interstitial-sample");
		// Back on the view closes it at once: the dismiss event arrives, the view leaves the
		// window, and a fresh request for the slot follows.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.methods().endsWith("onAdDismissed "));
		assertNull(view.getParent());
		assertTrue(awaitRequests("interstitial-sample", searches + 1));
	}

	@Test
	public void shownInAPopupAndClosedByItsButton() throws Exception {
		Activity activity = plainActivity();
		AdView ad = hostedAd(activity);
		assertTrue(ExampleRun.idleUntil(() -> events.contains("onAdReady"), 10000));
		// The popup form hosts the view in a PopupWindow, and the container's second child is the
		// close button.
		ad.showInterstialAdByPopup();
		assertEquals("[onAdReady, onAdShow]", events.toString());
		AdInterstitialView view = shown(activity);
		assertTrue(view.popupWindow.isShowing());

		view.popupContainer.getChildAt(1).performClick();
		assertEquals("[onAdReady, onAdShow, onAdDismissed]", events.toString());
		assertFalse(view.popupWindow.isShowing());
	}

	@Test
	public void showAskedBeforeTheAdArrivedHappensWhenItArrives() throws Exception {
		Activity activity = plainActivity();
		// Asking to show before the data arrives sends nothing yet. The show happens when ready
		// arrives, with no further call.
		hostedAd(activity).showInterstialAd();
		assertTrue(events.isEmpty());
		assertTrue(ExampleRun.idleUntil(() -> events.contains("onAdShow"), 10000));
		assertEquals("[onAdReady, onAdShow]", events.toString());
	}

	@Test
	public void slotOfAnotherTypeFailsWhileAnotherSlotLoadsAtOnce() throws Exception {
		Activity activity = plainActivity();
		List<String> reasons = new CopyOnWriteArrayList<String>();
		// Two ads requested together each get their own answer. The native slot asked for as an
		// interstitial fails with that reason, while interstitial-sample becomes ready.
		new AdView(activity, 3, "native-sample").setListener(msg -> reasons.add(msg.getData().getString("rq_reason")));
		hostedAd(activity);
		assertTrue(ExampleRun.idleUntil(() -> events.contains("onAdReady") && !reasons.isEmpty(), 10000));
		assertEquals("[please check you adslot,it's not Interstial type!!]", reasons.toString());
	}
}
