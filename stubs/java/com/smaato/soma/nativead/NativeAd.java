// Stand-in for the Smaato SDK (an ad service that is not rebuilt here): a load delivers a native ad made from the adspace.
package com.smaato.soma.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.internal.nativead.BannerNativeAd;
import com.smaato.soma.internal.requests.settings.UserSettings;

public class NativeAd {
    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();

    public NativeAd(Context context) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    /**
     * The options do not change the stand-in's ad.
     */
    public void asyncLoadPlainNativeAd(boolean option1, boolean option2, boolean option3, boolean option4,
                                       final NativeAdListener listener) {
        final BannerNativeAd ad = new BannerNativeAd(adSettings.getPublisherId(), adSettings.getAdspaceId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdResponse(ad);
            }
        });
    }

    public interface NativeAdListener {
        void onAdResponse(BannerNativeAd ad);

        void onError(ErrorCode errorCode, String message);
    }
}
