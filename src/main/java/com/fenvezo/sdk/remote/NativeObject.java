/*
 * Holds one native ad slot: it creates a NativeAdLoader bound to itself and forwards refresh,
 * impression and click calls to it. Results come back through NativeObjectListener, which calls
 * dispatchEventWithData. That method hands a Message tagged with "method" to the Handler.Callback
 * registered by setListener.
 */
package com.fenvezo.sdk.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvezo.sdk.remote.core.NativeAdLoader;
import com.fenvezo.sdk.remote.util.AdLog;

public class NativeObject {
	NativeAdLoader nativeAd;
	Context context;
	public Handler handler = new Handler(Looper.getMainLooper());
	
	
	public Context getContext() {
		return context;
	}

	public NativeObject(Context context, String slotId) {
		this.context = context;
		nativeAd = new NativeAdLoader(this, slotId);
	}

    /**
     * Null until setListener is called; events sent before then are discarded.
     */
    private Handler.Callback callback;

    // 该接口为内部广播接口,用于将广播信息转交给Bridge随后触发native callback
    public void setListener(final Handler.Callback handler) {
        this.callback = handler;
    }

    // 该类实例announses,用于其他类Call到这个类宣布。
    private AdViewListener listener = new NativeObjectListener(this);
	public AdViewListener getListener() {
		return listener;
	}


    // 向Bridge发送广播信息,其中包括建立bundle,并且从其中向bridge发送数据
    final void dispatchEventWithData(final String event,
                                     final Bundle data) {
        if (callback != null) {
            try {
                final Message msg = new Message();
                data.putString("method", event);
                msg.setData(data);
                callback.handleMessage(msg);
            } catch (Exception e) {
                AdLog.logErrorThrowable(e);
            }
        }
    }
	
	public void reFresh(){
		if (nativeAd != null) {
			nativeAd.refresh();
		}
	}
	
	/**
	 * Like the click and refresh calls, this does nothing once onDestroy has cleared nativeAd.
	 */
	public void setAdImpression(Context context, String slotId){
		if (nativeAd != null) {
			nativeAd.reportImpression(context, slotId);
		}
	}
	
	public void setNativeAdClick(Context context, String slotId){
		if (nativeAd != null) {
			nativeAd.handleClick(context, slotId);
		}
	}

	/**
	 * Only drops the reference, so later forwarding calls become no-ops.
	 */
	public void onDestroy() {
		nativeAd = null;
	}
}
