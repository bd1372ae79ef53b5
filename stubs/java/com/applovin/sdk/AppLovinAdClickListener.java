// Stand-in for the AppLovin SDK (an ad service that is not rebuilt here): click callback.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
