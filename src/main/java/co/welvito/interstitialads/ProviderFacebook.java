/*
 * Adapts the Facebook Audience Network interstitial to InterstitialProviderBase, acting as its own
 * InterstitialAdListener. Each init destroys any previous ad object and loads a new one.
 * onAdLoaded records the load time, and isAvailable treats a loaded ad older than CACHE_LIMIT_TIME
 * as stale and starts a reload instead of offering it. The listener callbacks become the base
 * class's start, close, loadFail, loadSuccess and click.
 */
package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Date;
import java.util.Map;

public class ProviderFacebook extends InterstitialProviderBase implements InterstitialAdListener {
    /**
     * 30 * 60 * 1000 ms is 1,800,000 ms, which is 30 minutes.
     */
    private static final long CACHE_LIMIT_TIME = 30 * 60 * 1000;
    private InterstitialAd interstitialAd;
    /**
     * Set at construction and reset on each onAdLoaded, so an ad's age is always measured from the
     * latest load.
     */
    private Date lastLoadDate = new Date();

    protected ProviderFacebook(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    static boolean isProviderInstalled() {

        boolean installed = false;
        try {
            Class.forName("com.facebook.ads.InterstitialAd");
            installed = true;
        } catch (ClassNotFoundException e) {
        }

        return installed;
    }

    @Override
    protected void init(Activity activity) {

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        // Each init destroys the current instance, replaces it with a new one and starts loading it.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(activity, getProvider().getAppKey());
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }

    /**
     * The comparison is >=, so an ad loaded exactly 30 minutes ago already counts as expired. An
     * ad loaded 29 minutes ago does not.
     */
    private boolean isCacheExpired() {
        Date currDate = new Date();
        return currDate.getTime() - lastLoadDate.getTime() >= CACHE_LIMIT_TIME;
    }

    @Override
    public boolean isAvailable() {
        boolean available = (super.isAvailable() &&
                interstitialAd != null &&
                interstitialAd.isAdLoaded());
        // A stale ad triggers loadAd on the same object and is reported as unavailable; the
        // reload's onAdLoaded later resets lastLoadDate and reports loadSuccess.
        if (available) {
            if (isCacheExpired()) {
                interstitialAd.loadAd();
                available = false;
            }
        }
        return available;
    }

    @Override
    public void showAd() {
        if (interstitialAd != null) {
            interstitialAd.show();
        } else {
            showFailed();
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // RESUME goes through the base class's initializeProviderSDK, which re-runs the
        // destroy-and-load cycle. DESTROY destroys the ad but keeps the reference, whereas stop
        // also nulls it.
        if (interstitialAd != null) {
            switch (action) {
                case RESUME:
                    initializeProviderSDK(activity);
                    break;
                case DESTROY:
                    interstitialAd.destroy();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void stop() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        start();
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        close();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        loadFail(adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        lastLoadDate = new Date();
        loadSuccess();
    }

    @Override
    public void onAdClicked(Ad ad) {
        click();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // do nothing
    }
}
