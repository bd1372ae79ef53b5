/*
 * Wraps one center-cropped ImageView that fills the whole layout, so the ad image always covers
 * the frame even when its aspect ratio differs.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows a native ad's main image.
 */
public class MediaLayout extends FrameLayout {
    private final ImageView imageView;

    public MediaLayout(Context context) {
        this(context, null);
    }

    public MediaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Package-private so only ad binding in this package sets the picture; detaching passes null
     * here to clear it.
     */
    void setImage(Bitmap image) {
        imageView.setImageBitmap(image);
    }
}
