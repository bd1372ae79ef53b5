// Stand-in for the Smaato SDK (an ad service that is not rebuilt here): a native ad with texts, images and link made from the adspace.
package com.smaato.soma.internal.nativead;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BannerNativeAd {
    private final String title;
    private final String text;
    private final String clickToActionUrl;

    public BannerNativeAd(long publisherId, long adspaceId) {
        title = "Ad for adspace " + adspaceId;
        text = "Native ad of publisher " + publisherId;
        clickToActionUrl = "http://localhost/ads/" + adspaceId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCtaText() {
        return "Open";
    }

    public Bitmap getIconImage() {
        return solid(64, 64, Color.BLUE);
    }

    public Bitmap getMainImage() {
        return solid(320, 180, Color.GREEN);
    }

    public String getClickToActionUrl() {
        return clickToActionUrl;
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
