// Stand-in for the AdMob (Google Mobile Ads) SDK (an ad service that is not rebuilt here): the reward a finished video grants.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
