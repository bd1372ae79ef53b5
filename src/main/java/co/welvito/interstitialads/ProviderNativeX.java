/*
 * Adapts NativeX. init opens a session when the activity changes and fetches the placement's ad
 * unless one is ready. onEvent maps the SDK's ad events to the base report methods, and showAd
 * shows the ready ad in the remembered activity. stop clears that activity, so later resumes do
 * nothing.
 */
package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;

import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEvent;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * NativeX interstitial provider. The app id opens the session and the app key names the placement
 * whose ad is fetched and shown.
 */
public class ProviderNativeX extends InterstitialProviderBase implements OnAdEvent {

    /**
     * Held weakly so a finished activity is not kept alive. An empty reference also marks a
     * provider that is stopped or was never started.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);

    public ProviderNativeX(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    static boolean isProviderInstalled() {
        boolean installed = false;
        try {
            Class.forName("com.nativex.monetization.MonetizationManager");
            installed = true;
        } catch (ClassNotFoundException e) {
        }

        return installed;
    }

    @Override
    protected void init(Activity activity) {
        // Compares by identity, so a session opens only for a new activity, not on every reload.
        if (mActivity.get() != activity) {
            mActivity = new WeakReference<>(activity);
            MonetizationManager.createSession(activity, getProvider().getAppId());
        }
        // Readiness comes from the SDK, so a fetched ad is not fetched again.
        if (!isAvailable()) {
            MonetizationManager.fetchAd(activity, getProvider().getAppKey(), this);
        }
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && MonetizationManager.isAdReady(getProvider().getAppKey());
    }

    @Override
    public void showAd() {
        Activity activity = mActivity.get();
        // A collected activity or no ready ad both report showFailed, which hands the show to the
        // next provider.
        if (activity == null || !MonetizationManager.isAdReady(getProvider().getAppKey())) {
            showFailed();
        } else {
            MonetizationManager.showReadyAd(activity, getProvider().getAppKey(), this);
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // A resume triggers init with the resumed activity only between the first init and stop.
        if (action == ProviderUpdateAction.RESUME && mActivity.get() != null) {
            initializeProviderSDK(activity);
        }
    }

    @Override
    public void stop() {
        mActivity = new WeakReference<>(null);
    }

    @Override
    public void onEvent(AdEvent event, String message) {
        switch (event) {
            case FETCHED:
                loadSuccess();
                break;
            case NO_AD:
            // NO_AD and ERROR both count as a failed load carrying the SDK's message. Unlisted
            // events are ignored.
            case ERROR:
                loadFail(message);
                break;
            case DISPLAYED:
                start();
                break;
            // Leaving the app counts as the click.
            case USER_NAVIGATES_OUT_OF_APP:
                click();
                break;
            case DISMISSED:
                close();
                break;
            default:
                break;
        }
    }
}
