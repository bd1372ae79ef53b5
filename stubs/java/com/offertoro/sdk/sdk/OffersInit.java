// Stand-in for the OfferToro SDK (an offer-wall service that is not rebuilt here): opens the offer wall.
package com.offertoro.sdk.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

public class OffersInit {
    private static final OffersInit INSTANCE = new OffersInit();

    public static OffersInit getInstance() { return INSTANCE; }

    public void showOfferWall(Activity activity) {
        try {
            activity.startActivity(new Intent("com.offertoro.sdk.OFFER_WALL"));
        } catch (ActivityNotFoundException e) {
            Log.i("OffersInit", "no offer wall screen");
        }
    }
}
