/*
 * Rewarded video through Google Mobile Ads. init gets the rewarded instance for the activity,
 * attaches the listener field, and calls loadNextAd unless an ad is already available. loadNextAd
 * builds a request with birthday, gender and location targeting plus an adapter extras bundle,
 * guarded by a lock-protected loading flag that the loaded and failed callbacks and stop clear.
 * The listener maps loaded to loadSuccess, started to start, closed to close, rewarded to
 * rewardComplete, leaving the app to click, and failure to loadFail with the numeric code.
 */
package co.welvito.interstitialads.rewarded;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.TargetingParam;
import co.welvito.interstitialads.InterstitialAdsManager;
import co.welvito.interstitialads.InterstitialProviderBase;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;

public class ProviderAdMob extends InterstitialProviderBase {

    /**
     * Guards only mIsRewardedVideoLoading; mRewardedAd is read and written outside it.
     */
    private final Object mLock = new Object();
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private RewardedVideoAd mRewardedAd;
    /**
     * True from the moment a request is made until the loaded or failed callback, or stop(). While
     * it is true, loadNextAd ignores further calls.
     */
    private boolean mIsRewardedVideoLoading;

    public ProviderAdMob(String adType,
                         Map<String, AdProviderDTO> provider,
                         InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    /**
     * Returns true only when the rewarded video class from Google Mobile Ads can be loaded.
     */
    static boolean isProviderInstalled() {
        boolean isInstalled = false;
        try {
            Class.forName("com.google.android.gms.ads.reward.RewardedVideoAd");
            isInstalled = true;
        } catch (ClassNotFoundException e) {
            //no action required
        }
        return isInstalled;
    }

    @Override
    public void showAd() {
        // Checks only that the object exists; the loaded state is left to isAvailable.
        if (mRewardedAd == null) {
            showFailed();
        } else {
            mRewardedAd.show();
        }
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && mRewardedAd != null && mRewardedAd.isLoaded();
    }

    @Override
    protected void init(Activity activity) {
        Activity cActivity = mActivity.get();
        // Gets a new instance and attaches the listener only when the activity changed or was
        // collected, or stop cleared the ad.
        if (cActivity == null || !cActivity.equals(activity) || mRewardedAd == null) {
            mActivity = new WeakReference<>(activity);
            mRewardedAd = MobileAds.getRewardedVideoAdInstance(activity);
            mRewardedAd.setRewardedVideoAdListener(adListener);
        }
        if (!isAvailable()) {
            loadNextAd();
        }
    }

    private void loadNextAd() {
        synchronized (mLock) {
            if (!mIsRewardedVideoLoading) {
                mIsRewardedVideoLoading = true;
                if (mRewardedAd != null) {
                    final WelviToContext aContext = interstitialAdsManager.getWelviToContext();
                    String bd = aContext.getTargetingParam("birthday");
                    String gender = aContext.getTargetingParam("gender");
                    String lat = aContext.getTargetingParam("latitude");
                    String lon = aContext.getTargetingParam("longitude");
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

                    Date bdDate = TargetingParam.birthdayToDate(bd);
                    // The birthday string is converted by TargetingParam, and the request gets a
                    // birthday only when that yields a date.
                    if (bdDate != null) {
                        adRequestBuilder.setBirthday(bdDate);
                    }

                    // Matches exactly and case-sensitively: "female" or "male" set a gender, while
                    // values like "Female" or "other" leave it unset.
                    if (gender != null && gender.equals("female")) {
                        adRequestBuilder.setGender(AdRequest.GENDER_FEMALE);
                    } else if (gender != null && gender.equals("male")) {
                        adRequestBuilder.setGender(AdRequest.GENDER_MALE);
                    }

                    Location location = TargetingParam.getLocation(lat, lon);
                    if (location != null) {
                        adRequestBuilder.setLocation(location);
                    }

                    final Bundle extras = new Bundle();
                    extras.putBoolean("_noRefresh", true);

                    AdRequest adRequest = adRequestBuilder
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();

                    // The provider's app id serves as the ad unit id for the request.
                    mRewardedAd.loadAd(getProvider().getAppId(), adRequest);
                }
            }
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Only RESUME acts, and only while an ad object exists.
        if (mRewardedAd != null) {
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
    public void stop() {
        if (mRewardedAd != null) {
            // Destroys the ad using the context from WelviToContext rather than the stored activity.
            mRewardedAd.destroy(interstitialAdsManager.getWelviToContext().getContext());
            mRewardedAd = null;
        }
        // A destroyed ad never calls back, so a request still in flight is dropped with it.
        synchronized (mLock) {
            mIsRewardedVideoLoading = false;
        }
    }


    /**
     * A field initializer, so the listener exists before any init runs and can be attached there.
     */
    private RewardedVideoAdListener adListener = new RewardedVideoAdListener() {

        @Override
        public void onRewardedVideoAdLoaded() {
            // The flag is cleared before the base is told, so a load started in response, if the
            // base calls init again, is not dropped by loadNextAd's guard.
            synchronized (mLock) {
                mIsRewardedVideoLoading = false;
            }
            loadSuccess();
        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {
            start();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            close();
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            rewardComplete();
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            click();
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            synchronized (mLock) {
                mIsRewardedVideoLoading = false;
            }
            // The integer error code is passed as its decimal string, e.g. 3 becomes "3".
            loadFail(String.valueOf(i));
        }
    };
}
