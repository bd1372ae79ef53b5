// Stand-in for the RevMob SDK (an ad service that is not rebuilt here): caching a native ad delivers one made from the app key.
package rm.com.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import rm.com.android.sdk.ads.nativeAd.RMNativeAdObject;

public class Rm {
    private static String appKey;
    private static RMNativeAdObject cachedAd;

    public static void init(Context context, String key) {
        appKey = key;
    }

    public static void setUserAgeRangeMin(int age) {
        // Targeting does not change the stand-in's ad.
    }

    public static void cacheNativeCustom(final String placementId, final RmListener.Cache listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appKey == null) {
                    listener.onRmAdNotReceived("SDK is not initialised");
                } else {
                    cachedAd = new RMNativeAdObject(appKey, placementId);
                    listener.onRmAdReceived();
                }
            }
        });
    }

    public static RMNativeAdObject getNativeCustom(Activity activity, String placementId, RmListener.Get listener) {
        RMNativeAdObject ad = cachedAd;
        cachedAd = null;
        return ad;
    }
}
