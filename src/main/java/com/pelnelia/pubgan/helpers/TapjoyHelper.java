/*
 * Connects to the Tapjoy SDK, loads an offer wall placement and a rewarded video placement, and
 * shows them when asked. Control runs from connectToTapjoy to onConnectSuccess, which sets the
 * user ID and calls requestTapjoy to create both placements and start loading their content. Each
 * placement asks for new content when its content is dismissed, so the next show can find it
 * ready. The show methods read the placement fields that requestTapjoy fills and check
 * isContentReady before showing. A completed video is reported to Network.watchAd and, if
 * accepted, adds one to User.BALANCE and refreshes the balance on the main screen.
 */
package com.pelnelia.pubgan.helpers;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import co.welvito.init.WelviTo;

import com.pelnelia.pubgan.Network;
import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.User;
import com.pelnelia.pubgan.activity.MainActivity;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyLog;

import java.util.Hashtable;

/**
 * Wraps two Tapjoy placements: the offer wall from "Placement" and the video from
 * "PlacementVideo", where only the video's completed views credit the user's balance.
 */
public class TapjoyHelper {

    /**
     * Both placements stay null until requestTapjoy runs on a connected SDK, and they are replaced
     * each time it runs again.
     */
    public TJPlacement offerWallPlacement;
    public TJPlacement videoPlacement;
    /**
     * Used both for the SDK connect call and for every toast the show methods display.
     */
    private Context context;

    public TapjoyHelper(Context context) {
        this.context = context;
    }

    public void connectToTapjoy() {
        // Pass client flags to enable Tapjoy debug logs
        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

        // Placements are requested only from onConnectSuccess. After a failed connect both
        // placements stay null, and the show methods end in their catch branch.
        Tapjoy.connect(context, "YOUR_TAPJOY_SDK_KEY", connectFlags, new TJConnectListener() {

            // The user ID is set before any placement is requested, so both placements are created
            // after the SDK already has it.
            @Override
            public void onConnectSuccess() {
                Tapjoy.setUserID(User.ID);
                requestTapjoy();
            }

            @Override
            public void onConnectFailure() {
            }
        });
    }

    public void requestTapjoyContent() {

    }

    /**
     * Each call builds two new placements with fresh listeners and overwrites the fields, so
     * earlier placements are no longer reachable from this class.
     */
    public void requestTapjoy() {
        if (Tapjoy.isConnected()) {
            // Apart from logging, this listener only acts on dismissal, where it asks for the next
            // offer wall content.
            offerWallPlacement = Tapjoy.getPlacement("Placement", new TJPlacementListener() {

                @Override
                public void onRequestSuccess(TJPlacement placement) {
                    TapjoyLog.i("LOL", "onRequestSuccess");

                }

                @Override
                public void onRequestFailure(TJPlacement placement, TJError error) {
                    TapjoyLog.i("LOL", "onRequestFailure");
                }

                @Override
                public void onContentReady(TJPlacement placement) {
                    TapjoyLog.i("LOL", "onContentReady for placement " + placement.getName());

                }

                @Override
                public void onContentShow(TJPlacement placement) {
                    TapjoyLog.i("LOL", "onContentShow for placement " + placement.getName());
                }

                @Override
                public void onContentDismiss(TJPlacement placement) {
                    TapjoyLog.i("LOL", "onContentDismiss for placement " + placement.getName());
                    // Preload the next content
                    offerWallPlacement.requestContent();
                }

                @Override
                public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
                    TapjoyLog.i("LOL", "onPurchaseRequest");
                }

                @Override
                public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
                    TapjoyLog.i("LOL", "onRewardRequest");
                }
            });
            // Starts loading at once, so showTapjoy can show content only after onContentReady has
            // fired for this request.
            offerWallPlacement.requestContent();

            videoPlacement = Tapjoy.getPlacement("PlacementVideo", new TJPlacementListener() {

                @Override
                public void onRequestSuccess(TJPlacement placement) {
                    TapjoyLog.i("LOL", "onRequestSuccess");

                }

                @Override
                public void onRequestFailure(TJPlacement placement, TJError error) {
                    TapjoyLog.i("LOL", "onRequestFailure");
                }

                @Override
                public void onContentReady(TJPlacement placement) {
                    TapjoyLog.i("LOL", "onContentReady for placement " + placement.getName());

                }

                @Override
                public void onContentShow(TJPlacement placement) {
                    TapjoyLog.i("LOL", "onContentShow for placement " + placement.getName());
                }

                @Override
                public void onContentDismiss(TJPlacement placement) {
                    TapjoyLog.i("LOL", "onContentDismiss for placement " + placement.getName());
                    // Preload the next content
                    videoPlacement.requestContent();
                }

                @Override
                public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
                    TapjoyLog.i("LOL", "onPurchaseRequest");
                }

                @Override
                public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
                    TapjoyLog.i("LOL", "onRewardRequest");
                }
            });
            // Playback events come through this separate listener, not the placement listener, and
            // only onVideoComplete changes any state.
            videoPlacement.setVideoListener(new TJPlacementVideoListener() {

                @Override
                public void onVideoStart(TJPlacement tjPlacement) {
                    // Video playback started
                }

                @Override
                public void onVideoError(TJPlacement tjPlacement, String s) {
                    // Video playback error
                }

                @Override
                public void onVideoComplete(TJPlacement tjPlacement) {
                    // Video playback completed
                    // Grant the user for watching the video
                    if (Network.watchAd(User.ID, false)) {
                        // The balance goes up by one locally only when the server call returns
                        // true. A refused or failed report leaves it unchanged.
                        User.BALANCE++;
                        // Called statically, so the main screen's balance text is refreshed
                        // without a reference to its instance.
                        MainActivity.changeTextViewBalance();
                    }
                }
            });

            // The video listener is attached before content is requested, so the first video shown
            // already reports completion.
            videoPlacement.requestContent();

        } else {
            // not connected.
            Log.d("Tapjoy", "Tapjoy SDK must finish connecting before requesting content.");
        }
    }

    /**
     * Any exception, including the placement still null, is caught and shown as a connection toast
     * instead of being thrown to the caller.
     */
    public void showTapjoy() {

        try {

            if (offerWallPlacement.isContentReady())
                offerWallPlacement.showContent();
            else
                Toast.makeText(context, "Tapjoy not ready yet", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Tapjoy connection unsuccessful", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * This falls back to the WelviTo "reward" interstitial when the Tapjoy video is not loaded. The
     * not-ready message appears only when neither is available.
     */
    public void showTapjoyVideo() {

        try {

            // The Tapjoy video is tried first and the WelviTo ad only when it is not ready. A null
            // videoPlacement throws here and goes straight to the catch, skipping the fallback.
            if (videoPlacement.isContentReady())
                videoPlacement.showContent();
            else if (WelviTo.isAvailableAd("reward")) {
                // This class credits the balance only in the Tapjoy onVideoComplete callback. This
                // fallback path changes no balance here.
                WelviTo.showInterstitialAd("reward");
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.video_is_not_ready), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Tapjoy connection unsuccessful", Toast.LENGTH_SHORT).show();
        }

    }
}
