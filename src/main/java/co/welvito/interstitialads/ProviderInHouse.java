/*
 * Adapts the in-house InterstitialAd to InterstitialProviderBase. init creates the ad once, with
 * this provider as its event listener. The listener methods forward load, show, click, close,
 * show-failure and reward events to the base class. Availability requires both the base check and
 * the ad's own isReadyToShow.
 */
package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.ads.rtb.InterstitialAdEventListener;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.inhouse.InterstitialAd;

import java.util.Map;

public class ProviderInHouse extends InterstitialProviderBase implements InterstitialAdEventListener {

    protected InterstitialAd mInterstitialAd = null;

    public ProviderInHouse(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    static boolean isProviderInstalled() {

        boolean installed = false;
        try {
            Class.forName("co.welvito.inhouse.InterstitialAd");
            installed = true;
        } catch (ClassNotFoundException e) {
        }

        return installed;
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && mInterstitialAd != null && mInterstitialAd.isReadyToShow();
    }

    @Override
    protected void init(Activity activity) {
        // The ad is created only once. Later inits reuse it even when a different activity is
        // passed, until stop clears the reference.
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(activity, getAdType(), this);
        }
    }

    @Override
    public void showAd() {
        if (mInterstitialAd == null) {
            showFailed();
        } else {
            mInterstitialAd.showAd();
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Only RESUME does any work, passing the resumed activity on to the ad; PAUSE and the
        // other actions do nothing.
        if (mInterstitialAd != null) {
            switch (action) {
                case RESUME:
                    mInterstitialAd.resume(activity);
                case PAUSE:
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void stop() {
        // Dropping the reference makes the next init create a new ad and keeps isAvailable false
        // until then.
        mInterstitialAd = null;
    }

    @Override
    public void onAdLoadSuccess(int providerId) {
        // The providerId argument is not used; every successful load is reported as loadSuccess.
        loadSuccess();
    }

    @Override
    public void onAdLoadFailure(String error) {
        loadFail(error);
    }

    @Override
    public void onAdShow() {
        start();
    }

    @Override
    public void onAdClick() {
        click();
    }

    @Override
    public void onAdClose() {
        close();
    }

    @Override
    public void onAdShowFailed() {
        showFailed();
    }

    @Override
    public void onAdRewardComplete() {
        rewardComplete();
    }
}
