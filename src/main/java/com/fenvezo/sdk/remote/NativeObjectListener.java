/*
 * Adapts AdViewListener for NativeObject. Ready and failed events are forwarded with their string
 * under "rq_data" or "rq_reason". Show, click, dismiss and switch are ignored.
 */
package com.fenvezo.sdk.remote;

import android.os.Bundle;

// 该类实例为内部实现public接口wrapper
class NativeObjectListener implements AdViewListener {
    final NativeObject nativeObject;
    NativeObjectListener(NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

	@Override
	public void onAdReady(String data) {
        final Bundle bundle = new Bundle();
        bundle.putString("rq_data", data);
        nativeObject.dispatchEventWithData("onAdReady", bundle);
	}

	@Override
	public void onAdFailed(String arg0) {
        final Bundle bundle = new Bundle();
        bundle.putString("rq_reason", arg0);
        nativeObject.dispatchEventWithData("onAdFailed", bundle);
	}

	@Override
	public void onAdShow() {
		//不被响应  do nothing
	}

	@Override
	public void onAdClick() {
		//不被响应  do nothing
	}

	@Override
	public void onDismiss() {
		//不被响应  do nothing
	}

	@Override
	public void onAdSwitch() {
		//不被响应  do nothing
	}
}
