// Stand-in for the RevMob SDK (an ad service that is not rebuilt here): a native ad with texts, images and link made from the app key.
package rm.com.android.sdk.ads.nativeAd;

import android.graphics.Bitmap;
import android.graphics.Color;

public class RMNativeAdObject {
    private final String title;
    private final String description;
    private final String clickUrl;

    public RMNativeAdObject(String appKey, String placementId) {
        title = "Ad for " + appKey;
        description = "Native ad, placement \"" + placementId + "\"";
        clickUrl = "http://localhost/ads/" + appKey;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCtaText() {
        return "Open";
    }

    public Bitmap getIcon() {
        return solid(64, 64, Color.BLUE);
    }

    public Bitmap getImage() {
        return solid(320, 180, Color.GREEN);
    }

    public String getClickUrl() {
        return clickUrl;
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
