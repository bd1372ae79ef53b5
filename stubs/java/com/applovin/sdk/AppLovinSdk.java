// Stand-in for the AppLovin SDK (an ad service that is not rebuilt here): the SDK handle; nothing to set up here.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static void initializeSdk(Context context) {
    }

    public static AppLovinSdk getInstance(Context context) {
        return new AppLovinSdk();
    }
}
