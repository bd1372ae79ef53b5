/*
 * Wraps the Yandex interstitial SDK. init activates metrics with the app key, creates an
 * InterstitialAd whose block id is the provider's app id, and registers this class as its
 * listener. Whenever no ad is available, it then asks loadNextAd for one, built from interests and
 * location targeting. Load, shown and dismissed callbacks map to loadSuccess, loadFail, start and
 * close, and the rest are only logged. stop destroys and clears the ad so the next init creates it
 * again, and a RESUME event re-runs initializeProviderSDK.
 */
package co.welvito.interstitialads;

import android.app.Activity;
import android.location.Location;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.TargetingParam;
import co.welvito.logger.AdsATALog;

import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.InterstitialAd;
import com.yandex.mobile.ads.InterstitialEventListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ProviderYandex extends InterstitialProviderBase implements InterstitialEventListener {

    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private InterstitialAd mInterstitialAd;

    ProviderYandex(String adType,
                   Map<String, AdProviderDTO> provider,
                   InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    /**
     * Returns true only when the Yandex MobileAds class can be loaded.
     */
    static boolean isProviderInstalled() {
        boolean isInstalled = false;
        try {
            Class.forName("com.yandex.mobile.ads.MobileAds");
            isInstalled = true;
        } catch (ClassNotFoundException e) {
            //no action required
        }
        return isInstalled;
    }

    @Override
    protected void init(Activity activity){
        Activity cActivity = mActivity.get();
        // Recreates the ad only when the activity changed or was collected, or stop cleared the
        // ad.
        if (cActivity == null || !cActivity.equals(activity) || mInterstitialAd == null){
            mActivity = new WeakReference<>(activity);
            YandexMetrica.activate(activity, getProvider().getAppKey());
            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setBlockId(getProvider().getAppId());
            mInterstitialAd.setInterstitialEventListener(this);
        }
        // Runs on every init, even when the ad object is reused, so a failed or already shown ad
        // gets a new request; it is skipped while an ad is loaded and the base allows showing.
        if (!isAvailable()){
            loadNextAd();
        }
    }

    private void loadNextAd(){
        // stop may have cleared the ad between init and this call.
        if (mInterstitialAd != null) {
            final WelviToContext aContext = interstitialAdsManager.getWelviToContext();
            String interests = aContext.getTargetingParam("interests");
            String lat = aContext.getTargetingParam("latitude");
            String lon = aContext.getTargetingParam("longitude");

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            if (interests != null) {
                // Interests are forwarded unchanged as the context query.
                adRequestBuilder.withContextQuery(interests);
            }

            // Location is added only when getLocation yields one from the latitude and longitude
            // strings.
            Location location = TargetingParam.getLocation(lat, lon);
            if (location != null) {
                adRequestBuilder.withLocation(location);
            }

            AdRequest adRequest = adRequestBuilder.build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void showAd() {
        // Calls show whenever the object exists; the loaded state is checked in isAvailable, not
        // here.
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
        } else {
            showFailed();
        }
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Only RESUME acts, and only while an ad object exists; it hands the resumed activity to
        // the base initializeProviderSDK.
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
        if (mInterstitialAd != null) {
            // Destroyed before the field is cleared so the SDK releases the ad; the null field
            // makes the next init rebuild.
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
    }


    @Override
    public void onAdClosed() {
        AdsATALog.i("#PROVIDER =YANDEX=(Interstitial) AD CLOSED");
    }

    @Override
    public void onInterstitialFailedToLoad(AdRequestError adRequestError) {
        loadFail(adRequestError.getDescription());
    }

    @Override
    public void onAdLeftApplication() {
        AdsATALog.i("#PROVIDER =YANDEX=(Interstitial) AD LEFT");
    }

    @Override
    public void onInterstitialLoaded() {
        loadSuccess();
    }

    @Override
    public void onInterstitialShown() {
        start();
    }

    @Override
    public void onInterstitialDismissed() {
        close();
    }

    @Override
    public void onAdOpened() {
        AdsATALog.i("#PROVIDER =YANDEX=(Interstitial) AD OPENED");
    }
}
