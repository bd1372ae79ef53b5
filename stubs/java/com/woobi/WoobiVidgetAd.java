// Stand-in for the Woobi SDK (an ad service that is not rebuilt here): a show reports shown, the reward unless a non-incentivized video was asked for, then closed (on the main looper).
package com.woobi;

import android.os.Handler;
import android.os.Looper;

public class WoobiVidgetAd {
    private boolean incentivized = true;

    public void setClientId(String clientId) {
    }

    public void setGetPointsListener(WoobiGetPointsListener listener, String secretKey) {
    }

    public void setUserAge(int age) {
    }

    public void setUserGender(String gender) {
    }

    public void setAppId(String appId) {
    }

    public void requestNonIncentVideo() {
        incentivized = false;
    }

    public void getAndShow() {
        final WoobiEventListener listener = Woobi.listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onShowVidget();
                if (incentivized) {
                    listener.onVideoReward(1, 1);
                }
                listener.onCloseVidget();
            }
        });
    }
}
