// Stand-in for the Yandex mobile ads SDK (an ad service that is not rebuilt here): interstitial callbacks.
package com.yandex.mobile.ads;

public interface InterstitialEventListener {
    void onAdClosed();

    void onInterstitialFailedToLoad(AdRequestError adRequestError);

    void onAdLeftApplication();

    void onInterstitialLoaded();

    void onInterstitialShown();

    void onInterstitialDismissed();

    void onAdOpened();
}
