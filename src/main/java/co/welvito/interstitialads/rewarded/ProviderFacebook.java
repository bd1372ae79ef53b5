/*
 * Rewarded video from Facebook Audience Network. Every init destroys any existing ad, then creates
 * and loads a fresh one using the provider's app key as the placement id. This class is the ad's
 * listener and maps loaded, error, impression, click, completion and close to the base class's
 * notifications. Unlike the other providers, it keeps no activity reference and does not check
 * availability before loading.
 */
package co.welvito.interstitialads.rewarded;

import android.app.Activity;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.interstitialads.InterstitialAdsManager;
import co.welvito.interstitialads.InterstitialProviderBase;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.Map;

public class ProviderFacebook extends InterstitialProviderBase implements RewardedVideoAdListener {

    /**
     * Replaced on every init and set to null by stop.
     */
    private RewardedVideoAd rewardedVideoAd;

    static boolean isProviderInstalled() {
        boolean isInstalled = false;
        try {
            Class.forName("com.facebook.ads.RewardedVideoAd");
            isInstalled = true;
        } catch (ClassNotFoundException e) {
            //no action required
        }
        return isInstalled;
    }

    public ProviderFacebook(String adType,
                            Map<String, AdProviderDTO> provider,
                            InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    @Override
    public void showAd() {
        if (rewardedVideoAd != null){
            rewardedVideoAd.show();
        } else {
            showFailed();
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // RESUME re-runs initializeProviderSDK; DESTROY releases the SDK ad but leaves the field
        // set, and only stop clears it.
        if (rewardedVideoAd != null) {
            switch (action) {
                case RESUME:
                    initializeProviderSDK(activity);
                    break;
                case DESTROY:
                    rewardedVideoAd.destroy();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void stop(){
        if (rewardedVideoAd != null){
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    /**
     * Destroys the current ad object, then creates and loads a new one on every call.
     */
    @Override
    protected void init(Activity activity){
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
        // The placement id comes from the app key, not the app id.
        rewardedVideoAd = new RewardedVideoAd(activity, getProvider().getAppKey());
        rewardedVideoAd.setAdListener(this);
        rewardedVideoAd.loadAd();
    }

    @Override
    public void onRewardedVideoCompleted() {
        rewardComplete();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        loadFail(adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        loadSuccess();
    }

    @Override
    public void onAdClicked(Ad ad) {
        click();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // The impression log event is what counts as the ad starting.
        start();
    }

    @Override
    public void onRewardedVideoClosed() {
        close();
    }
}
