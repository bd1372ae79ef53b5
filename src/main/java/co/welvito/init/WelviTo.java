/*
 * Static facade over one InterstitialAdsManager per ad type, all sharing one WelviToContext and
 * the app's listener. init must run first: before it, availability checks return false, shows do
 * nothing and lifecycle calls reach no manager. Each manager starts loading as soon as it is
 * built, under the class lock. Lifecycle calls fan out to every manager built so far.
 */
package co.welvito.init;

import android.app.Activity;

import co.welvito.ads.rtb.InterstitialAdEventListener;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.WelviToContext;
import co.welvito.interstitialads.InterstitialAdsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the mediation: one InterstitialAdsManager per ad type, built from
 * assets/welvito.json. The "image" and "reward" managers start loading at init; other ad types are
 * built when first asked for.
 */
public final class WelviTo {

    /**
     * These types are built at init, so their ads are already loading before the app first asks.
     */
    private static final String[] AD_TYPES = {"image", "reward"};

    private static WelviToContext welviToContext;
    private static InterstitialAdEventListener appListener;
    /**
     * Guarded by the class lock, since init, getManager and update are all synchronized.
     */
    private static final Map<String, InterstitialAdsManager> managers = new HashMap<>();

    private WelviTo() {
    }

    /**
     * A second init replaces the managers of the first, whose providers are stopped.
     */
    public static synchronized void init(Activity activity, InterstitialAdEventListener listener) {
        // Stopping first mutes the old managers, so their late SDK callbacks no longer reach any
        // listener.
        for (InterstitialAdsManager manager : managers.values()) {
            manager.stop();
        }
        managers.clear();
        welviToContext = new WelviToContext(activity);
        appListener = listener;
        for (String adType : AD_TYPES) {
            getManager(adType);
        }
    }

    private static synchronized InterstitialAdsManager getManager(String adType) {
        if (welviToContext == null || adType == null) {
            return null;
        }
        InterstitialAdsManager manager = managers.get(adType);
        if (manager == null) {
            // An unknown ad type still gets a manager with no providers, so isAvailableAd returns
            // false for it.
            manager = new InterstitialAdsManager(adType, welviToContext, appListener);
            managers.put(adType, manager);
            manager.initialize(welviToContext.getActivity());
        }
        return manager;
    }

    public static boolean isAvailableAd(String adType) {
        InterstitialAdsManager manager = getManager(adType);
        return manager != null && manager.isAvailable();
    }

    public static void showInterstitialAd(String adType) {
        InterstitialAdsManager manager = getManager(adType);
        if (manager != null) {
            manager.showAd();
        }
    }

    public static void onResume(Activity activity) {
        if (welviToContext != null) {
            // Events handled on the UI thread and reloads after a close then use the resumed
            // activity.
            welviToContext.setActivity(activity);
        }
        update(ProviderUpdateAction.RESUME, activity);
    }

    public static void onPause(Activity activity) {
        update(ProviderUpdateAction.PAUSE, activity);
    }

    public static void onDestroy(Activity activity) {
        update(ProviderUpdateAction.DESTROY, activity);
    }

    private static synchronized void update(ProviderUpdateAction action, Activity activity) {
        for (InterstitialAdsManager manager : managers.values()) {
            manager.updateProviderSDK(action, activity);
        }
    }

    public static WelviToContext getWelviToContext() {
        return welviToContext;
    }
}
