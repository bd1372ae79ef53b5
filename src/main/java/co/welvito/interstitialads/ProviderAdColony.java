/*
 * Adapts AdColony interstitials. init configures the SDK and requests an ad unless one is ready,
 * and the listener stores a filled ad and reports each callback. showAd plays the stored ad, which
 * is dropped on close, so the manager's reload then requests a fresh one.
 */
package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

import java.util.Map;

/**
 * AdColony interstitial provider. The app id configures the SDK and the app key is the zone id; a
 * filled request is the ready ad, used up when it closes.
 */
public class ProviderAdColony extends InterstitialProviderBase {

    /**
     * The filled ad ready to show. It is null before a fill, after close and after stop.
     */
    private AdColonyInterstitial mInterstitial;

    private final AdColonyInterstitialListener mListener = new AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            mInterstitial = ad;
            loadSuccess();
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            // A no-fill counts as a load failure, so the state becomes FAILED and the app's
            // listener is told.
            loadFail("No fill for zone " + zone.getZoneID());
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            start();
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            click();
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            mInterstitial = null;
            close();
        }
    };

    public ProviderAdColony(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    protected static boolean isProviderInstalled() {
        boolean installed = false;
        try {
            Class.forName("com.adcolony.sdk.AdColony");
            installed = true;
        } catch (ClassNotFoundException e) {
        }

        return installed;
    }

    @Override
    protected void init(Activity activity) {
        // configure runs on every init, including each reload after close and each resume.
        AdColony.configure(activity, getProvider().getAppId(), getProvider().getAppKey());
        // Skips a new request while a filled ad is waiting, so a resume does not replace it.
        if (!isAvailable()) {
            AdColony.requestInterstitial(getProvider().getAppKey(), mListener);
        }
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && mInterstitial != null;
    }

    @Override
    public void showAd() {
        // A missing ad or a show() that returns false reports showFailed, and the manager then
        // tries the next provider.
        if (mInterstitial == null || !mInterstitial.show()) {
            showFailed();
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Resume runs init again only after a first initialization, so a provider that was never
        // started stays idle.
        if (action == ProviderUpdateAction.RESUME && initializationState != STATE_NONE) {
            initializeProviderSDK(activity);
        }
    }

    @Override
    public void stop() {
        // Clearing the ad makes isAvailable false even though the state stays LOADED.
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }
}
