// Stand-in for the Avocarrot SDK (an ad service that is not rebuilt here): a load reports loaded, a show reports displayed then dismissed (on the main looper).
package com.avocarrot.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AvocarrotInterstitial {
    private AvocarrotInterstitialListener listener;
    private boolean ready;

    public AvocarrotInterstitial(Activity activity, String apiKey, String placement) {
    }

    public void setListener(AvocarrotInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    ready = true;
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdDisplayed();
                    listener.onAdDismissed();
                }
            }
        });
    }

    public void clear() {
        listener = null;
        ready = false;
    }
}
