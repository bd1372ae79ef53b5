// Stand-in for the Woobi SDK (an ad service that is not rebuilt here): init reports initialized to its listener (on the main looper), which later hears the video ad's events.
package com.woobi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Woobi {
    static WoobiEventListener listener;

    public static void init(Activity activity, String appId, final WoobiEventListener eventListener) {
        listener = eventListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                eventListener.onInitialized();
            }
        });
    }

    public static WoobiVidgetAd getWoobiVidgetAd(Activity activity, String appId) {
        return new WoobiVidgetAd();
    }
}
