// Stand-in for the AppLovin SDK (an ad service that is not rebuilt here): the SDK keeps one interstitial ready; it preloads on create and after each show (reported on the main looper).
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdType;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd implements AppLovinInterstitialAdDialog {
    private static boolean ready;
    private final AppLovinAd ad = new AppLovinAd(AppLovinAdType.REGULAR);
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private boolean showing;

    private AppLovinInterstitialAd() {
        preload();
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) {
        return new AppLovinInterstitialAd();
    }

    public static boolean isAdReadyToDisplay(Activity activity) {
        return ready;
    }

    private void preload() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (loadListener != null) {
                    loadListener.adReceived(ad);
                }
            }
        });
    }

    @Override
    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    @Override
    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    @Override
    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void show() {
        ready = false;
        showing = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Display and hide run back to back in one main-looper task with nothing on
                // screen. In the real SDK, adHidden waits until the user closes the ad.
                displayListener.adDisplayed(ad);
                showing = false;
                displayListener.adHidden(ad);
                preload();
            }
        });
    }

    @Override
    public void dismiss() {
    }
}
