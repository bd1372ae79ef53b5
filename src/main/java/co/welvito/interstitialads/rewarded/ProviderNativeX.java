/*
 * Rewarded form of the plain NativeX provider. init registers this instance as the NativeX reward
 * listener before running the parent's setup, and every redeem callback is reported as a completed
 * reward.
 */
package co.welvito.interstitialads.rewarded;

import android.app.Activity;

import co.welvito.common.AdProviderDTO;
import co.welvito.interstitialads.InterstitialAdsManager;

import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.communication.RedeemRewardData;
import com.nativex.monetization.listeners.RewardListener;

import java.util.Map;

public class ProviderNativeX extends co.welvito.interstitialads.ProviderNativeX implements RewardListener {

    /**
     * Returns true only when the NativeX MonetizationManager class can be loaded.
     */
    static boolean isProviderInstalled() {
        boolean isInstalled = false;
        try {
            Class.forName("com.nativex.monetization.MonetizationManager");
            isInstalled = true;
        } catch (ClassNotFoundException e) {
            //no action required
        }
        return isInstalled;
    }

    public ProviderNativeX(String adType,
                           Map<String, AdProviderDTO> provider,
                           InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    @Override
    protected void init(Activity activity) {
        // Registered before super.init so the listener is in place while the parent's setup runs;
        // the setter is static, so the latest instance to call init receives redeems.
        MonetizationManager.setRewardListener(this);
        super.init(activity);
    }

    @Override
    public void onRedeem(RedeemRewardData redeemRewardData) {
        // Every redeem is reported, whatever the reward data holds.
        rewardComplete();
    }
}
