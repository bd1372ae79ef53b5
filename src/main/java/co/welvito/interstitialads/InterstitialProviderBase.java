/*
 * Base for one ad network adapter. It holds the adapter's settings and load state and turns SDK
 * callbacks into manager events. The manager calls initializeProviderSDK to load, isAvailable to
 * choose and showAd to show. Subclasses implement init, showAd, updateProviderSDK and stop, and
 * call the protected report methods. Those methods set the state for loads and forward every event
 * to the manager.
 */
package co.welvito.interstitialads;

import android.app.Activity;
import android.os.Build;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.logger.AdsATALog;

import java.util.Map;

/**
 * One ad network behind an interstitial or rewarded ad type. Subclasses adapt the network's SDK and
 * report its events through loadSuccess, loadFail, start, close, click, showFailed and
 * rewardComplete, which reach the manager.
 */
public abstract class InterstitialProviderBase {

    /**
     * Load state. It is NONE until the first initializeProviderSDK and INITIALIZING during the
     * first load. After each result it is LOADED or FAILED, and in this class only loadSuccess and
     * loadFail change it afterwards.
     */
    protected static final int STATE_NONE = 0;
    protected static final int STATE_INITIALIZING = 1;
    protected static final int STATE_LOADED = 2;
    protected static final int STATE_FAILED = 3;

    protected String mAdType;
    protected InterstitialAdsManager interstitialAdsManager;
    protected int initializationState = STATE_NONE;
    private final AdProviderDTO mProvider;

    /**
     * The map holds the provider's settings keyed by ad type.
     */
    protected InterstitialProviderBase(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager interstitialAdsManager) {
        this.mAdType = adType;
        // Null when the map has no entry for adType. name() then falls back to the class name.
        this.mProvider = provider.get(adType);
        this.interstitialAdsManager = interstitialAdsManager;
    }

    protected abstract void init(Activity activity);

    public abstract void showAd();

    public abstract void updateProviderSDK(ProviderUpdateAction action, Activity activity);

    public abstract void stop();

    public void dismiss() {
    }

    /**
     * Ready once a load succeeded and the device is new enough; subclasses add the SDK's own
     * readiness.
     */
    public boolean isAvailable() {
        // The state stays LOADED after the loaded ad is shown, so on its own this still reports
        // true. The adapters shown add their own ready-ad check.
        return initializationState == STATE_LOADED && Build.VERSION.SDK_INT >= getMinAndroidApiVer();
    }

    public AdProviderDTO getProvider() {
        return mProvider;
    }

    public String getAdType() {
        // Prefers the manager's ad type and falls back to the one given at construction when there
        // is no manager.
        return interstitialAdsManager != null ? interstitialAdsManager.getAdType() : mAdType;
    }

    public int getMinAndroidApiVer() {
        // 1 admits every device. Subclasses raise it to require a newer Android.
        return 1;
    }

    /**
     * Runs init unless the device is too old; an SDK that throws counts as a failed load.
     */
    public void initializeProviderSDK(Activity activity) {
        if (Build.VERSION.SDK_INT < getMinAndroidApiVer()) {
            // Reported as a load failure, so the state becomes FAILED and the app's listener hears
            // why.
            loadFail("Android API " + Build.VERSION.SDK_INT + " is below " + getMinAndroidApiVer());
            return;
        }
        // Only the first call marks INITIALIZING. Reloads keep the last result's state until the
        // next one arrives.
        if (initializationState == STATE_NONE) {
            initializationState = STATE_INITIALIZING;
        }
        try {
            init(activity);
        } catch (RuntimeException | LinkageError e) {
            loadFail(String.valueOf(e));
        }
    }

    protected void loadSuccess() {
        initializationState = STATE_LOADED;
        AdsATALog.i(String.format("#PROVIDER =%s=(%s) AD LOADED", name(), getAdType()));
        // A provider built without a manager only updates its state and logs.
        if (interstitialAdsManager != null) {
            interstitialAdsManager.onProviderEvent(this, InterstitialAdsManager.EVENT_LOAD_SUCCESS, null);
        }
    }

    protected void loadFail(String error) {
        initializationState = STATE_FAILED;
        AdsATALog.i(String.format("#PROVIDER =%s=(%s) AD LOAD FAILED: %s", name(), getAdType(), error));
        if (interstitialAdsManager != null) {
            interstitialAdsManager.onProviderEvent(this, InterstitialAdsManager.EVENT_LOAD_FAIL, error);
        }
    }

    protected void start() {
        if (interstitialAdsManager != null) {
            interstitialAdsManager.onProviderEvent(this, InterstitialAdsManager.EVENT_SHOW, null);
        }
    }

    protected void close() {
        if (interstitialAdsManager != null) {
            interstitialAdsManager.onProviderEvent(this, InterstitialAdsManager.EVENT_CLOSE, null);
        }
    }

    protected void click() {
        if (interstitialAdsManager != null) {
            interstitialAdsManager.onProviderEvent(this, InterstitialAdsManager.EVENT_CLICK, null);
        }
    }

    protected void showFailed() {
        if (interstitialAdsManager != null) {
            interstitialAdsManager.onProviderEvent(this, InterstitialAdsManager.EVENT_SHOW_FAILED, null);
        }
    }

    protected void rewardComplete() {
        if (interstitialAdsManager != null) {
            interstitialAdsManager.onProviderEvent(this, InterstitialAdsManager.EVENT_REWARD, null);
        }
    }

    private String name() {
        return mProvider != null ? mProvider.getProviderName() : getClass().getSimpleName();
    }
}
