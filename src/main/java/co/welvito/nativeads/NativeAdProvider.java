/*
 * Base for one ad network's loader: subclasses get the context, the manager and a listener, start
 * a load in loadAd and report back through adLoadSuccess or the listener's failure method. The
 * other methods are defaults a subclass may override; providerId and the DTO are not kept here.
 */
package co.welvito.nativeads;

import android.content.Context;

import co.welvito.common.AdProviderDTO;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdProvider {
    protected final Context context;
    protected final NativeAdsManager nativeAdsManager;
    protected final OnAdLoadListener onAdLoadListener;

    protected NativeAdProvider(Context context, Integer providerId, AdProviderDTO provider,
                               NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {
        this.context = context;
        this.nativeAdsManager = nativeAdsManager;
        this.onAdLoadListener = onAdLoadListener;
    }

    /**
     * Starts a load; the result comes back through the OnAdLoadListener given to the constructor.
     */
    public abstract void loadAd(int providerPriority);

    /**
     * The default of 1 lets the manager try the provider on any Android version.
     */
    int getMinAndroidApiVer() {
        return 1;
    }

    public boolean isRTB() {
        return false;
    }

    /**
     * 0: the provider does not use Google Play services.
     */
    int getSupportedGooglePlayServicesMajorVersion() {
        return 0;
    }

    protected void adLoadSuccess(List<NativeAd> ads) {
        onAdLoadListener.onLoadAdSuccess(ads, this);
    }

    /**
     * Wraps a single ad in a new one-element list, the form adLoadSuccess expects.
     */
    protected List<NativeAd> getAds(NativeAd ad) {
        List<NativeAd> ads = new ArrayList<NativeAd>();
        ads.add(ad);
        return ads;
    }

    public interface OnAdLoadListener {
        void onLoadAdSuccess(List<NativeAd> ads, NativeAdProvider provider);

        void onLoadAdFailed(String error, NativeAdProvider provider);
    }
}
