// Stand-in for the Tapjoy SDK (an ad/offer-wall service that is not rebuilt here): a request makes content ready; a show reports shown, the video (if listened to), then dismissed.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile TJPlacementVideoListener videoListener;
    private volatile boolean ready;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() { return name; }

    public void setVideoListener(TJPlacementVideoListener videoListener) { this.videoListener = videoListener; }

    public boolean isContentReady() { return ready; }

    public void requestContent() {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestSuccess(TJPlacement.this);
                ready = true;
                listener.onContentReady(TJPlacement.this);
            }
        });
    }

    public void showContent() {
        ready = false;
        final Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                listener.onContentDismiss(TJPlacement.this);
            }
        };
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onContentShow(TJPlacement.this);
                final TJPlacementVideoListener video = videoListener;
                if (video == null) {
                    main.post(dismiss);
                    return;
                }
                video.onVideoStart(TJPlacement.this);
                // Completion runs off the main thread (as the SDK does); the app makes a network call there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        video.onVideoComplete(TJPlacement.this);
                        main.post(dismiss);
                    }
                }).start();
            }
        });
    }
}
