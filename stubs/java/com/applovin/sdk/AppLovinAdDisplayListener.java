// Stand-in for the AppLovin SDK (an ad service that is not rebuilt here): display callbacks (the rewarded provider hears only adHidden).
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    default void adDisplayed(AppLovinAd ad) {
    }

    void adHidden(AppLovinAd ad);
}
