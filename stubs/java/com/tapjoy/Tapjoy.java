// Stand-in for the Tapjoy SDK (an ad/offer-wall service that is not rebuilt here): connecting succeeds.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy {
    private static volatile boolean connected;

    /**
     * Ignores the key and flags and always succeeds, unlike the SDK, which contacts its server
     * first.
     */
    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags,
                               final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onConnectSuccess();
            }
        });
    }

    public static void setUserID(String userId) { }

    public static boolean isConnected() { return connected; }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }
}
