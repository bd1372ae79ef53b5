// Stand-in for the Avocarrot SDK (an ad service that is not rebuilt here): interstitial callbacks, a class whose methods do nothing unless overridden.
package com.avocarrot.androidsdk;

public class AvocarrotInterstitialListener {
    public void onAdLoaded() {
    }

    public void onAdError(AdError error) {
    }

    public void onAdClicked() {
    }

    public void onAdDisplayed() {
    }

    public void onAdDismissed() {
    }
}
