/*
 * Rewarded form of the AdColony interstitial provider. It reuses the parent's install probe,
 * constructor and init. After the parent's setup it registers an AdColony-wide reward listener
 * that reports completion only for successful rewards.
 */
package co.welvito.interstitialads.rewarded;

import android.app.Activity;

import co.welvito.common.AdProviderDTO;
import co.welvito.interstitialads.InterstitialAdsManager;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;

import java.util.Map;

// This provider is similar to the regular interstitial AdColony provider, difference is
// that it sets a reward listener for rewarded AdColony ads
public final class ProviderAdColony extends co.welvito.interstitialads.ProviderAdColony {

    protected static boolean isProviderInstalled() {
        return co.welvito.interstitialads.ProviderAdColony.isProviderInstalled();
    }

    public ProviderAdColony(String adType,
                            Map<String, AdProviderDTO> provider,
                            InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }


    @Override
    protected void init(Activity activity){
        super.init(activity);
        // setRewardListener is a static AdColony call, so each init replaces whatever listener was
        // set before, including one from another instance.
        AdColony.setRewardListener(new AdColonyRewardListener() {

            @Override
            public void onReward(AdColonyReward adColonyReward) {
                // Rewards that are not successful are dropped without any notification.
                if (adColonyReward.success()) {
                    rewardComplete();
                }
            }
        });
    }
}
