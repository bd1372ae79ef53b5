/*
 * Each loadAds call builds a chain of Attempt objects over the context's native provider list,
 * starting at index 0. An attempt creates its provider through the selector and starts it, or
 * moves straight to the next index when the provider is null or needs a newer API level. A failure
 * also moves on, carrying its error forward. The chain ends with one success or, past the last
 * provider, one failure holding the latest error.
 */
package co.welvito.nativeads;

import android.os.Build;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.WelviToContext;
import co.welvito.logger.AdsATALog;

import java.util.List;

/**
 * Loads native ads from the "native" providers of the mediation settings, one provider at a time
 * in priority order, moving to the next one when a provider fails.
 */
public class NativeAdsManager {
    private final WelviToContext welviToContext;
    private final NativeAdProviderSelectorBase selector = new NativeAdProviderSelectorBase();

    public NativeAdsManager(WelviToContext welviToContext) {
        this.welviToContext = welviToContext;
    }

    public WelviToContext getWelviToContext() {
        return welviToContext;
    }

    public void loadAds(OnNativeAdsLoadListener listener) {
        // This initial error text is what the listener gets when the list is empty or no provider
        // could be created.
        new Attempt(welviToContext.getProviders("native"), 0, "No native ad provider", listener).start();
    }

    public interface OnNativeAdsLoadListener {
        void onNativeAdsLoaded(List<NativeAd> ads);

        void onNativeAdsFailed(String error);
    }

    /**
     * One provider's load; a provider may report failure from its constructor, before loadAd, so
     * only the first result of an attempt counts.
     */
    private class Attempt implements NativeAdProvider.OnAdLoadListener {
        private final List<AdProviderDTO> providers;
        private final int index;
        private final String lastError;
        private final OnNativeAdsLoadListener listener;
        private boolean done;

        Attempt(List<AdProviderDTO> providers, int index, String lastError, OnNativeAdsLoadListener listener) {
            this.providers = providers;
            this.index = index;
            this.lastError = lastError;
            this.listener = listener;
        }

        void start() {
            if (index >= providers.size()) {
                listener.onNativeAdsFailed(lastError);
                return;
            }
            AdProviderDTO dto = providers.get(index);
            NativeAdProvider provider = selector.create(welviToContext.getContext(), dto.getProviderId(),
                    dto, NativeAdsManager.this, this);
            // The constructor may already have reported failure, which has started the next
            // attempt, so this attempt must not also load.
            if (done) {
                return;
            }
            if (provider == null || Build.VERSION.SDK_INT < provider.getMinAndroidApiVer()) {
                next(lastError);
            } else {
                provider.loadAd(dto.getPriority());
            }
        }

        /**
         * Marking done first stops a late callback on this attempt from reaching the listener
         * again; the error passed on is the one reported if every later provider also fails.
         */
        private void next(String error) {
            done = true;
            new Attempt(providers, index + 1, error, listener).start();
        }

        @Override
        public void onLoadAdSuccess(List<NativeAd> ads, NativeAdProvider provider) {
            if (!done) {
                done = true;
                listener.onNativeAdsLoaded(ads);
            }
        }

        @Override
        public void onLoadAdFailed(String error, NativeAdProvider provider) {
            if (!done) {
                AdsATALog.e("==== Native Provider " + providers.get(index).getProviderName() + " failed: " + error);
                next(error);
            }
        }
    }
}
