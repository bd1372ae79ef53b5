// Stand-in for the AdColony SDK (a video ad service that is not rebuilt here): a granted reward.
package com.adcolony.sdk;

public class AdColonyReward {
    public boolean success() {
        return true;
    }
}
