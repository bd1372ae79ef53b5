/*
 * Adapts the Avocarrot interstitial SDK to InterstitialProviderBase. init creates an interstitial
 * from the provider's app id and app key and requests a load when nothing is ready. showAd pushes
 * user targeting from WelviToContext before showing. A single anonymous listener turns the SDK's
 * callbacks into loadSuccess, loadFail, click, start and close. stop and RESUME clear the
 * instance, so the next init builds a fresh one.
 */
package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.Utilities;

import com.avocarrot.androidsdk.AdError;
import com.avocarrot.androidsdk.AvocarrotInterstitial;
import com.avocarrot.androidsdk.AvocarrotInterstitialListener;
import com.avocarrot.androidsdk.AvocarrotUser;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ProviderAvocarrot extends InterstitialProviderBase {

    /**
     * Held weakly so the provider does not keep a finished activity alive; an empty reference
     * forces init to rebuild the interstitial.
     */
    protected WeakReference<Activity> mActivity = new WeakReference<>(null);
    private AvocarrotInterstitial mAvocarrotInterstitial;
    /**
     * Each callback first lets the SDK's default handler run, then reports the matching base-class
     * event.
     */
    private AvocarrotInterstitialListener mAvocarrotInterstitialListener = new AvocarrotInterstitialListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            loadSuccess();
        }

        @Override
        public void onAdError(AdError error) {
            super.onAdError(error);
            loadFail(error.toString());
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            click();
        }

        @Override
        public void onAdDisplayed() {
            super.onAdDisplayed();
            start();
        }

        @Override
        public void onAdDismissed() {
            super.onAdDismissed();
            close();
        }
    };

    public ProviderAvocarrot(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    protected static boolean isProviderInstalled() {

        boolean installed = false;
        try {
            Class.forName("com.avocarrot.androidsdk.AvocarrotInterstitial");
            installed = true;
        } catch (ClassNotFoundException e) {
        }

        return installed;
    }

    @Override
    protected void init(Activity activity) {
        Activity cActivity = mActivity.get();
        // Rebuilds when the stored activity is gone, a different activity is passed, or stop or
        // RESUME cleared the instance.
        if (cActivity == null || !cActivity.equals(activity) || mAvocarrotInterstitial == null) {
            mActivity = new WeakReference<>(activity);
            // The provider's app id serves as the Avocarrot API key, and its app key serves as the
            // placement.
            final String apiKey = getProvider().getAppId();
            final String placement = getProvider().getAppKey();
            mAvocarrotInterstitial = new AvocarrotInterstitial(activity, apiKey, placement);
            mAvocarrotInterstitial.setListener(mAvocarrotInterstitialListener);
        }
        // A load is requested only when isAvailable is false, so an init that finds an ad already
        // ready and accepted by the base check sends no new request.
        if (!isAvailable()) {
            mAvocarrotInterstitial.loadAd();
        }

    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && mAvocarrotInterstitial != null && mAvocarrotInterstitial.isReady();
    }

    @Override
    public void showAd() {

        if (mAvocarrotInterstitial == null) {
            showFailed();
        } else {
            // Targeting is pushed right before every show, so changes to WelviToContext parameters
            // apply to the next show.
            setTargetingParams();
            mAvocarrotInterstitial.showAd();
        }

    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {

        if (mAvocarrotInterstitial != null) {
            switch (action) {
                case RESUME:
                    // Clearing and nulling the instance before re-initializing makes init's null
                    // check true, so a new interstitial is created for the resumed activity.
                    mAvocarrotInterstitial.clear();
                    mAvocarrotInterstitial = null;
                    initializeProviderSDK(activity);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void stop() {

        // The null guard lets stop be called repeatedly without touching a cleared instance.
        if (mAvocarrotInterstitial != null) {
            mAvocarrotInterstitial.clear();
            mAvocarrotInterstitial = null;
        }
    }

    /**
     * Copies age, gender and birthday from the manager's WelviToContext into AvocarrotUser. A
     * missing or empty value leaves the corresponding AvocarrotUser field untouched.
     */
    private void setTargetingParams() {
        final WelviToContext aContext = interstitialAdsManager.getWelviToContext();
        final String age = aContext.getTargetingParam("age");
        final String gender = aContext.getTargetingParam("gender");
        final String birthday = aContext.getTargetingParam("birthday");


        // Age is set only when the string passes Utilities.tryParseInt.
        if (age != null && Utilities.tryParseInt(age)) {
            AvocarrotUser.setAge(Integer.parseInt(age));
        }

        if (gender != null && gender.length() != 0) {
            // Any non-empty value other than exactly "male" or "female" maps to OTHER. Because
            // string switches are case-sensitive, "Male" with a capital letter also becomes OTHER.
            switch (gender) {
                case "male":
                    AvocarrotUser.setGender(AvocarrotUser.Gender.MALE);
                    break;
                case "female":
                    AvocarrotUser.setGender(AvocarrotUser.Gender.FEMALE);
                    break;
                default:
                    AvocarrotUser.setGender(AvocarrotUser.Gender.OTHER);
                    break;
            }
        }

        if (birthday != null && birthday.length() != 0) {

            // birthday is expected as day.month.year
            final String[] arr = birthday.split("\\.");
            // Only the year part is used. "12.05.1990" splits into three parts and sets 1990,
            // while "05.1990" has two parts and sets nothing.
            if (arr.length == 3) {
                if (Utilities.tryParseInt(arr[2])) {
                    AvocarrotUser.setYearOfBirth(Integer.parseInt(arr[2]));
                }
            }

        }
    }
}
