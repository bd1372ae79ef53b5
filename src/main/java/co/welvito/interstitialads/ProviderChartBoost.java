/*
 * Adapts the static Chartboost SDK to InterstitialProviderBase. All Chartboost callbacks go to one
 * delegate owned by the shared ListenerAdapter. init registers this provider with the adapter for
 * load events, and showAd registers it for show events. The OnSingleListener methods here are the
 * receiving side and forward each event to the base class. Because the SDK is static, init drives
 * its onCreate and onStart, and stop drives onPause, onStop and onDestroy; ads are cached and
 * shown at a location derived from the manager's ad type.
 */
package co.welvito.interstitialads;

import android.app.Activity;
import android.os.Build;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.Map;

public class ProviderChartBoost extends InterstitialProviderBase
        implements SingleListenerAdapterBase.OnSingleListenerLoadEvents,
        SingleListenerAdapterBase.OnSingleListenerShowEvents {

    protected static boolean isProviderInstalled() {

        boolean installed = false;
        try {
            Class.forName("com.chartboost.sdk.Chartboost");
            installed = true;
        } catch (ClassNotFoundException e) {
        }

        return installed;
    }

    protected ProviderChartBoost(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    @Override
    public int getMinAndroidApiVer() {
        // Overrides the minimum Android API level this provider requires, setting it to
        // Gingerbread.
        return Build.VERSION_CODES.GINGERBREAD;
    }

    @Override
    protected void init(Activity activity) {
        // This provider is registered before startWithAppId and cacheInterstitial, so it is
        // already listening when the delegate reports the cache result.
        ListenerAdapter listenerAdapter = ListenerAdapter.getInstance(ListenerAdapter.class);
        listenerAdapter.addLoadEventsListener(this);
        Chartboost.startWithAppId(activity, getProvider().getAppId(), getProvider().getAppKey());
        Chartboost.setDelegate(listenerAdapter.getAdListener());
        Chartboost.onCreate(activity);
        Chartboost.onStart(activity);
        // Caching uses the same location as isAvailable and showAd, so the cached ad is found
        // there.
        Chartboost.cacheInterstitial(getAdLocation());
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && Chartboost.hasInterstitial(getAdLocation());
    }

    @Override
    public void showAd() {


        // Any visible Chartboost view blocks the show and reports showFailed.
        if (Chartboost.isAnyViewVisible()) {
            showFailed();
        } else {
            ListenerAdapter listenerAdapter = ListenerAdapter.getInstance(ListenerAdapter.class);
            // Registering for show events just before showInterstitial lets the display, click and
            // close callbacks of this show reach this provider.
            listenerAdapter.show(this);

            Chartboost.showInterstitial(getAdLocation());
        }
    }


    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Lifecycle events are forwarded only once initialization has started. PAUSE also
        // stops and RESUME starts first, mirroring init() and stop().
        if (initializationState != STATE_NONE) {
            switch (action) {
                case PAUSE:
                    Chartboost.onPause(activity);
                    Chartboost.onStop(activity);
                    break;
                case RESUME:
                    Chartboost.onStart(activity);
                    Chartboost.onResume(activity);
                    break;
                case DESTROY:
                    Chartboost.onDestroy(activity);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void stop() {
        // Uses the activity held by the manager's WelviToContext rather than one passed in, and
        // runs pause, stop and destroy in that order.
        Activity activity = interstitialAdsManager.getWelviToContext().getActivity();

        Chartboost.onPause(activity);
        Chartboost.onStop(activity);
        Chartboost.onDestroy(activity);
    }

    /**
     * Returns "Default" when there is no manager or its type is "interstitial"; otherwise returns
     * mAdType. For example, a manager asking for "video" caches and shows at mAdType.
     */
    private String getAdLocation() {
        return interstitialAdsManager != null && !interstitialAdsManager.getAdType().equals("interstitial") ? mAdType : "Default";
    }

    @Override
    public void onLoadSuccess() {
        loadSuccess();
    }

    @Override
    public void onLoadFail(String error) {
        loadFail(error);
    }

    @Override
    public void onStart() {
        start();
    }

    @Override
    public void onClose() {
        close();
    }

    @Override
    public void onClick() {
        click();
    }

    @Override
    public void onRewardComplete() {
        rewardComplete();
    }

    @Override
    public void onShowFailed() {
        showFailed();
    }

    /**
     * Singleton obtained through SingleListenerAdapterBase.getInstance. It owns the single
     * ChartboostDelegate and relays its callbacks through the base adapter's loadSuccess,
     * loadFail, start, close, click and rewardComplete.
     */
    public static class ListenerAdapter extends SingleListenerAdapterBase {

        protected static SingleListenerAdapterBase instance;
        /**
         * Stays false until rewardedInit is called; shouldDisplayRewardedVideo returns this flag,
         * so it gates rewarded-video display.
         */
        boolean isRewardedInitialized = false;

        protected ListenerAdapter() {
        }

        public void rewardedInit() {
            this.isRewardedInitialized = true;
        }

        public ChartboostDelegate getAdListener() {
            return adListener;
        }

        /**
         * Interstitial and rewarded-video callbacks map onto the same events, and the location
         * argument is ignored throughout.
         */
        private ChartboostDelegate adListener = new ChartboostDelegate() {

            @Override
            public void didCacheInterstitial(String location) {
                loadSuccess();
            }

            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                loadFail(error.toString());
            }

            @Override
            public void didCloseInterstitial(String location) {
                close();
            }

            @Override
            public void didClickInterstitial(String location) {
                click();
            }

            @Override
            public void didDisplayInterstitial(String location) {
                start();
            }

            @Override
            public boolean shouldDisplayRewardedVideo(String location) {
                return isRewardedInitialized;
            }

            @Override
            public void didCacheRewardedVideo(String location) {
                loadSuccess();
            }

            @Override
            public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                loadFail(error.toString());
            }

            @Override
            public void didDismissRewardedVideo(String location) {
                close();
            }

            // The dismiss callback already reports close, so leaving this empty keeps a rewarded
            // video from producing two close events.
            @Override
            public void didCloseRewardedVideo(String location) {
                // do nothing
            }

            @Override
            public void didClickRewardedVideo(String location) {
                click();
            }

            @Override
            public void didCompleteRewardedVideo(String location, int reward) {
                rewardComplete();
            }

            @Override
            public void didDisplayRewardedVideo(String location) {
                start();
            }
        };
    }
}
