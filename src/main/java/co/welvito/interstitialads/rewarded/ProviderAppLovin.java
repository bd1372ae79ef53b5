/*
 * Rewarded AppLovin ads through an incentivized interstitial. init runs the plain AppLovin
 * provider's key check, initializes the SDK, creates the interstitial for the activity and
 * preloads it whenever nothing is available. This class is the load, reward, playback and display
 * listener: preload reports to adReceived or failedToReceiveAd, and showAd passes this class for
 * the others. The reward comes from a fully watched playback, not from the reward-verification
 * callbacks, which do nothing.
 */
package co.welvito.interstitialads.rewarded;

import android.app.Activity;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.interstitialads.InterstitialAdsManager;
import co.welvito.interstitialads.InterstitialProviderBase;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class ProviderAppLovin extends InterstitialProviderBase
        implements AppLovinAdLoadListener,
        AppLovinAdRewardListener,
        AppLovinAdVideoPlaybackListener,
        AppLovinAdDisplayListener {

    /**
     * Kept because AppLovin's show needs an activity; it is held weakly so a finished activity can
     * be collected.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private AppLovinIncentivizedInterstitial mInterstitialAd;

    public ProviderAppLovin(String adType,
                            Map<String, AdProviderDTO> provider,
                            InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    static boolean isProviderInstalled() {
        boolean isInstalled = false;
        try {
            Class.forName("com.applovin.sdk.AppLovinSdk");
            isInstalled = true;
        } catch (ClassNotFoundException ignored) {}
        return isInstalled;
    }

    @Override
    protected void init(Activity activity){
        Activity cActivity = mActivity.get();
        if (cActivity == null || !cActivity.equals(activity) || mInterstitialAd == null){
            mActivity = new WeakReference<>(activity);
            // Runs the non-rewarded AppLovin provider's key check on the activity before the SDK
            // is initialized.
            co.welvito.interstitialads.ProviderAppLovin.checkKey(activity);
            AppLovinSdk.initializeSdk(activity);
            mInterstitialAd = AppLovinIncentivizedInterstitial.create(activity);
        }
        // mInterstitialAd is non-null here: either the block above just created it or the rebuild
        // condition found it set.
        if (!isAvailable()){
            mInterstitialAd.preload(this);
        }
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && mInterstitialAd != null && mInterstitialAd.isAdReadyToDisplay();
    }

    @Override
    public void showAd() {
        if (mInterstitialAd == null) {
            showFailed();
        } else {
            Activity activity = mActivity.get();
            // The stored activity may have been collected; then the show fails instead of passing
            // null to the SDK.
            if (activity != null) {
                // This one object serves as the reward, playback and display listener.
                mInterstitialAd.show(activity, this, this, this);
            } else {
                showFailed();
            }
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        if (mInterstitialAd != null) {
            switch (action) {
                case RESUME:
                    initializeProviderSDK(activity);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void stop(){
        // Only drops the reference; the next init sees null and creates a new interstitial.
        this.mInterstitialAd = null;
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        close();
    }

    @Override
    public void userRewardVerified(AppLovinAd appLovinAd, Map map) {

    }

    @Override
    public void userOverQuota(AppLovinAd appLovinAd, Map map) {

    }

    @Override
    public void userRewardRejected(AppLovinAd appLovinAd, Map map) {

    }

    @Override
    public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {

    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

    }

    @Override
    public void dismiss() {
        // Forwards dismissal to the SDK only while an ad object exists.
        if (mInterstitialAd != null){
            mInterstitialAd.dismiss();
        }
    }

    @Override
    public void adReceived (AppLovinAd ad) {
        loadSuccess();
    }

    @Override
    public void failedToReceiveAd (int errorCode) {
        loadFail(String.valueOf(errorCode));
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
        start();
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
        // A partial view, e.g. 80 percent viewed with fullyWatched false, gives no reward.
        if (fullyWatched){
            rewardComplete();
        }
    }
}
