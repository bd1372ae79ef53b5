// Stand-in for the NativeX monetization SDK (an ad service that is not rebuilt here): a fetch reports fetched, a show reports displayed, the redeem (when a reward listener is set), then dismissed (on the main looper).
package com.nativex.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nativex.monetization.communication.RedeemRewardData;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEvent;
import com.nativex.monetization.listeners.RewardListener;

import java.util.HashSet;
import java.util.Set;

public class MonetizationManager {
    private static final Set<String> ready = new HashSet<>();
    private static RewardListener rewardListener;

    public static void createSession(Activity activity, String appId) {
    }

    public static void fetchAd(Activity activity, final String placement, final OnAdEvent listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready.add(placement);
                listener.onEvent(AdEvent.FETCHED, "");
            }
        });
    }

    public static boolean isAdReady(String placement) {
        return ready.contains(placement);
    }

    public static void showReadyAd(Activity activity, String placement, final OnAdEvent listener) {
        ready.remove(placement);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(AdEvent.DISPLAYED, "");
                if (rewardListener != null) {
                    rewardListener.onRedeem(new RedeemRewardData());
                }
                listener.onEvent(AdEvent.DISMISSED, "");
            }
        });
    }

    public static void setRewardListener(RewardListener listener) {
        rewardListener = listener;
    }
}
