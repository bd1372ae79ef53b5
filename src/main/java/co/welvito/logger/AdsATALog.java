/*
 * Static wrappers that write info and error messages to the Android log under one fixed tag.
 */
package co.welvito.logger;

import android.util.Log;

public final class AdsATALog {

    private static final String TAG = "WelviToSDK";

    private AdsATALog() {
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
