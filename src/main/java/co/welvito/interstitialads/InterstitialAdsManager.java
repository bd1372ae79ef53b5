/*
 * Mediates one ad type across its providers. The constructor picks adapter classes by id and
 * creates them by reflection, and initialize starts their loads. showAd hands the show to the
 * first available provider in priority order. Providers report through onProviderEvent, which
 * moves each event to the UI thread, drops it after stop and forwards it to the app's listener. A
 * failed show falls through to later providers, and a close makes the same provider load again.
 */
package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.ads.rtb.InterstitialAdEventListener;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.WelviToContext;
import co.welvito.logger.AdsATALog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The providers configured for one ad type, in priority order. Shows the first available one and
 * passes the events of the shown ad to the app's listener on the UI thread.
 */
public class InterstitialAdsManager {

    /**
     * The order of these codes matters: handleEvent treats every code from EVENT_SHOW (2) upward
     * as a show event.
     */
    static final int EVENT_LOAD_SUCCESS = 0;
    static final int EVENT_LOAD_FAIL = 1;
    static final int EVENT_SHOW = 2;
    static final int EVENT_CLICK = 3;
    static final int EVENT_CLOSE = 4;
    static final int EVENT_SHOW_FAILED = 5;
    static final int EVENT_REWARD = 6;

    /**
     * Maps provider id to adapter class name. Classes are loaded by name, so an adapter whose SDK
     * is absent is skipped instead of breaking the manager.
     */
    private static final Map<Integer, String> INTERSTITIAL_PROVIDERS = new HashMap<>();
    /**
     * Used only for the "reward" ad type. The same id can name a different class here than in
     * INTERSTITIAL_PROVIDERS, as 8 does.
     */
    private static final Map<Integer, String> REWARDED_PROVIDERS = new HashMap<>();

    static {
        String pkg = "co.welvito.interstitialads.";
        INTERSTITIAL_PROVIDERS.put(1, pkg + "ProviderInHouse");
        INTERSTITIAL_PROVIDERS.put(2, pkg + "ProviderChartBoost");
        INTERSTITIAL_PROVIDERS.put(8, pkg + "ProviderAppLovin");
        INTERSTITIAL_PROVIDERS.put(9, pkg + "ProviderAdColony");
        INTERSTITIAL_PROVIDERS.put(12, pkg + "ProviderNativeX");
        INTERSTITIAL_PROVIDERS.put(15, pkg + "ProviderWoobi");
        INTERSTITIAL_PROVIDERS.put(23, pkg + "ProviderAvocarrot");
        INTERSTITIAL_PROVIDERS.put(26, pkg + "ProviderYandex");
        INTERSTITIAL_PROVIDERS.put(31, pkg + "ProviderFacebook");
        REWARDED_PROVIDERS.put(7, pkg + "rewarded.ProviderAdMob");
        REWARDED_PROVIDERS.put(8, pkg + "rewarded.ProviderAppLovin");
        REWARDED_PROVIDERS.put(9, pkg + "rewarded.ProviderAdColony");
        REWARDED_PROVIDERS.put(12, pkg + "rewarded.ProviderNativeX");
        REWARDED_PROVIDERS.put(31, pkg + "rewarded.ProviderFacebook");
    }

    private final String adType;
    private final WelviToContext welviToContext;
    private final InterstitialAdEventListener appListener;
    private final List<InterstitialProviderBase> providers = new ArrayList<>();
    /**
     * The provider whose show is in progress. It is cleared on close or a failed show, and
     * handleEvent compares against it by identity.
     */
    private InterstitialProviderBase shownProvider;
    /**
     * Volatile because providers may report from SDK threads while stop runs on another thread.
     */
    private volatile boolean stopped;

    /**
     * Builds the providers the settings name for the ad type; the "reward" type uses the rewarded
     * providers. Disabled, unknown and not installed providers are left out.
     */
    public InterstitialAdsManager(String adType, WelviToContext welviToContext, InterstitialAdEventListener appListener) {
        this.adType = adType;
        this.welviToContext = welviToContext;
        this.appListener = appListener;
        Map<Integer, String> registry = "reward".equals(adType) ? REWARDED_PROVIDERS : INTERSTITIAL_PROVIDERS;
        for (AdProviderDTO dto : welviToContext.getProviders(adType)) {
            String className = registry.get(dto.getProviderId());
            // Ids missing from the registry are skipped without a log. The disabled check goes by
            // name, so two entries sharing a name are disabled together.
            if (className != null && !welviToContext.isProviderDisabled(adType, dto.getProviderName())) {
                InterstitialProviderBase provider = create(className, dto);
                if (provider != null) {
                    providers.add(provider);
                }
            }
        }
    }

    private InterstitialProviderBase create(String className, AdProviderDTO dto) {
        try {
            Class<?> clazz = Class.forName(className);
            // getDeclaredMethod does not search superclasses, so each adapter must declare its own
            // static isProviderInstalled. Without one, NoSuchMethodException ends in the error log
            // and the provider is skipped.
            Method method = clazz.getDeclaredMethod("isProviderInstalled");
            method.setAccessible(true);
            if (!(Boolean) method.invoke(null)) {
                AdsATALog.i("==== Provider " + dto.getProviderName() + " is not installed");
                return null;
            }
            // Adapters must declare a (String, Map, InterstitialAdsManager) constructor. The map
            // holds only this provider's settings under the ad type key, which the base
            // constructor reads back.
            Constructor<?> constructor = clazz.getDeclaredConstructor(String.class, Map.class, InterstitialAdsManager.class);
            constructor.setAccessible(true);
            Map<String, AdProviderDTO> provider = new HashMap<>();
            provider.put(adType, dto);
            return (InterstitialProviderBase) constructor.newInstance(adType, provider, this);
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            AdsATALog.i("==== Provider " + dto.getProviderName() + " is not installed");
        } catch (ReflectiveOperationException e) {
            AdsATALog.e("==== Provider " + dto.getProviderName() + " cannot be created: " + e);
        }
        return null;
    }

    public String getAdType() {
        return adType;
    }

    public WelviToContext getWelviToContext() {
        return welviToContext;
    }

    public List<InterstitialProviderBase> getProviders() {
        return Collections.unmodifiableList(providers);
    }

    /**
     * Starts each provider's first load. WelviTo calls this right after building the manager.
     */
    public void initialize(Activity activity) {
        for (InterstitialProviderBase provider : providers) {
            provider.initializeProviderSDK(activity);
        }
    }

    public boolean isAvailable() {
        return firstAvailable(0) != null;
    }

    public void showAd() {
        show(firstAvailable(0));
    }

    /**
     * Scans from index from onward. A start past the end gives null, which show treats as nothing
     * to show.
     */
    private InterstitialProviderBase firstAvailable(int from) {
        for (int i = from; i < providers.size(); i++) {
            if (providers.get(i).isAvailable()) {
                return providers.get(i);
            }
        }
        return null;
    }

    private boolean show(InterstitialProviderBase provider) {
        if (provider == null) {
            return false;
        }
        AdsATALog.i(String.format("#SHOW =%s=(%s)", provider.getProvider().getProviderName(), adType));
        // Set before showAd, so that events reported synchronously from inside showAd, such as an
        // immediate showFailed, match this provider.
        shownProvider = provider;
        provider.showAd();
        return true;
    }

    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        for (InterstitialProviderBase provider : providers) {
            provider.updateProviderSDK(action, activity);
        }
    }

    public void stop() {
        // Set before the providers stop, so that events they report while stopping are dropped.
        stopped = true;
        for (InterstitialProviderBase provider : providers) {
            provider.stop();
        }
    }

    /**
     * Providers report here from any thread; the event is handled on the UI thread.
     */
    void onProviderEvent(final InterstitialProviderBase provider, final int event, final String error) {
        if (stopped) {
            return;
        }
        Runnable handle = new Runnable() {
            @Override
            public void run() {
                // Checked again because stop may run between queuing the task and running it.
                if (!stopped) {
                    handleEvent(provider, event, error);
                }
            }
        };
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise. Without an activity, the event is handled on the reporting thread.
        Activity activity = welviToContext.getActivity();
        if (activity != null) {
            activity.runOnUiThread(handle);
        } else {
            handle.run();
        }
    }

    /**
     * Show, click, reward, close and show-failed events count only from the provider shown last, so
     * an SDK listener shared between ad types cannot report for another type's ad.
     */
    private void handleEvent(InterstitialProviderBase provider, int event, String error) {
        // Load events pass from any provider, so the app hears every provider's load result, not
        // just the first.
        if (event >= EVENT_SHOW && provider != shownProvider) {
            return;
        }
        switch (event) {
            case EVENT_LOAD_SUCCESS:
                appListener.onAdLoadSuccess(provider.getProvider().getProviderId());
                break;
            case EVENT_LOAD_FAIL:
                appListener.onAdLoadFailure(error);
                break;
            case EVENT_SHOW:
                appListener.onAdShow();
                break;
            case EVENT_CLICK:
                appListener.onAdClick();
                break;
            case EVENT_CLOSE:
                // Cleared before the listener runs, so later show events from this provider are
                // ignored.
                shownProvider = null;
                appListener.onAdClose();
                // The shown ad is used up, so the provider loads its next one.
                provider.initializeProviderSDK(welviToContext.getActivity());
                break;
            case EVENT_SHOW_FAILED:
                // The next available provider in priority order takes over the failed show.
                shownProvider = null;
                // Tries only providers after the failed one. For example, with A, B and C where B
                // fails, only C is tried, never A. The app hears the failure only when none is
                // left.
                if (!show(firstAvailable(providers.indexOf(provider) + 1))) {
                    appListener.onAdShowFailed();
                }
                break;
            case EVENT_REWARD:
                appListener.onAdRewardComplete();
                break;
            default:
                break;
        }
    }
}
