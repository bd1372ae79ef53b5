// Stand-in for the welvito in-house interstitial (its ads come from the ad network's server, not rebuilt here): loads on creation and after each close, a show reports shown, the reward for "reward" ads, then closed (on the main looper).
package co.welvito.inhouse;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import co.welvito.ads.rtb.InterstitialAdEventListener;

public class InterstitialAd {
    private final String adType;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InterstitialAd(Activity activity, String adType, InterstitialAdEventListener listener) {
        this.adType = adType;
        this.listener = listener;
        load();
    }

    private void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onAdLoadSuccess(0);
            }
        });
    }

    public boolean isReadyToShow() {
        return ready;
    }

    public void showAd() {
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                if ("reward".equals(adType)) {
                    listener.onAdRewardComplete();
                }
                listener.onAdClose();
                load();
            }
        });
    }

    public void resume(Activity activity) {
    }
}
