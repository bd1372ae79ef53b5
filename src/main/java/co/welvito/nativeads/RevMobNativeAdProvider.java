/*
 * Native ad provider backed by the RevMob SDK. The constructor checks the app key, passes optional
 * age targeting and initialises the SDK. loadAd asks the SDK to cache a native ad with this object
 * as listener; its callbacks then either fetch the cached ad, wrap it in a RevMobNativeAd and
 * report success, or report the SDK's message as a failure. The display, failure, dismiss and
 * click callbacks do nothing.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.os.Build;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.nativeAd.RMNativeAdObject;

public class RevMobNativeAdProvider extends NativeAdProvider implements  RmListener.Cache, RmListener.Get {
    final static String REVMOB_PLACEMENT_ID = "";

    /**
     * True when the SDK's Rm class is on the classpath; the selector calls this by reflection
     * before constructing.
     */
    static boolean isProviderInstalled() {
        boolean installed = false;
        try {
            Class.forName("rm.com.android.sdk.Rm");
            installed = true;
        } catch (ClassNotFoundException ignore) {}
        return installed;
    }

    @Override
    int getMinAndroidApiVer() {
        return Build.VERSION_CODES.GINGERBREAD;
    }

    public RevMobNativeAdProvider(Context context, Integer providerId, AdProviderDTO provider, NativeAdsManager nativeAdsManager,
                                  NativeAdProvider.OnAdLoadListener onAdLoadListener) {
        super(context, providerId, provider, nativeAdsManager, onAdLoadListener);

        // A null or empty key is reported as a load failure at once, and the SDK is then not
        // initialised.
        if (provider.getAppKey() == null || provider.getAppKey().length() == 0) {
            onAdLoadListener.onLoadAdFailed("RebMob native load fail. APP_ID is empty", this);
            return;
        }

        final WelviToContext aContext = nativeAdsManager.getWelviToContext();

        String age = aContext.getTargetingParam("age");

        if (age != null) {
            // The age string becomes the minimum of the user age range; a non-numeric value throws
            // NumberFormatException out of the constructor.
            Rm.setUserAgeRangeMin(Integer.parseInt(age));
        }

        Rm.init(context, provider.getAppKey());
    }

    @Override
    public void loadAd(int providerPriority) {
        // providerPriority is not used; the outcome arrives through onRmAdReceived or
        // onRmAdNotReceived.
        Rm.cacheNativeCustom(REVMOB_PLACEMENT_ID, this);
    }

    @Override
    public void onRmAdReceived() {
        // Retrieves the ad cached by loadAd, bound to the current activity taken from the WelviTo
        // context.
        RMNativeAdObject nativeObject = Rm.getNativeCustom(nativeAdsManager.getWelviToContext().getActivity(), REVMOB_PLACEMENT_ID, this);
        RevMobNativeAd ad = new RevMobNativeAd(context, nativeObject);
        adLoadSuccess(getAds(ad));
    }

    @Override
    public void onRmAdNotReceived(String s) {
        String error = "RevMob: " + s;
        onAdLoadListener.onLoadAdFailed(error, this);
    }

    @Override
    public void onRmAdDisplayed() {

    }

    @Override
    public void onRmAdFailed(String s) {

    }

    @Override
    public void onRmAdDismissed() {

    }

    @Override
    public void onRmAdClicked() {

    }
}
