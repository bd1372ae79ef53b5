// Stand-in for the Tapjoy SDK (an ad/offer-wall service that is not rebuilt here): logs to android.util.Log.
package com.tapjoy;

import android.util.Log;

public class TapjoyLog {
    public static void i(String tag, String message) { Log.i(tag, message); }
}
