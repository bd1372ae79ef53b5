// Stand-in for the AdColony SDK (a video ad service that is not rebuilt here): the reward listener.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
