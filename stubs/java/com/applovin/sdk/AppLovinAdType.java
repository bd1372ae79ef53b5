// Stand-in for the AppLovin SDK (an ad service that is not rebuilt here): ad types.
package com.applovin.sdk;

public enum AppLovinAdType {
    REGULAR, INCENTIVIZED
}
