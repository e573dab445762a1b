/*
 * Turns each AdViewListener callback into a named AdView event. The names match the methods except
 * onDismiss, which is sent as "onAdDismissed".
 */
package com.fenvezo.sdk.remote;

import android.os.Bundle;

/*
 * onAdReady
 * onAdFailed
 * onAdShow
 * onAdClick
 * onAdDismissed
 * onAdSwitch
 */
// 该类实例为内部实现public接口wrapper
class AdViewListenerBridge implements AdViewListener {
    final AdView adView;
    AdViewListenerBridge(AdView adView) {
        this.adView= adView;
    }

    /**
     * The message argument is not forwarded.
     */
    public void onAdReady(String arg0) {
        adView.dispatchEvent("onAdReady");
    }

    public void onAdShow() {
        adView.dispatchEvent("onAdShow");
    }

    public void onAdClick() {
        adView.dispatchEvent("onAdClick");
    }

    /**
     * The only event carrying data: the reason goes under "rq_reason".
     */
    public void onAdFailed(String arg0) {
        final Bundle bundle = new Bundle();
        bundle.putString("rq_reason", arg0);
        adView.dispatchEventWithData("onAdFailed", bundle);
    }

    public void onDismiss() {
        adView.dispatchEvent("onAdDismissed");
    }

    public void onAdSwitch() {
        adView.dispatchEvent("onAdSwitch");
    }
}
