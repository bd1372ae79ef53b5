/*
 * Holds one ad's fixed content and binds it into whatever title, description, call-to-action, icon
 * and media views a NativeAdView exposes, clearing them again on detach. Views that are missing or
 * of an unexpected type are skipped instead of failing. A click opens the ad's link through an
 * ACTION_VIEW intent.
 */
package co.welvito.nativeads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.welvito.logger.AdsATALog;

/**
 * A loaded native ad: its texts, images and link, bound into the views set on a NativeAdView.
 */
public class NativeAd {
    private final String title;
    private final String description;
    private final String callToAction;
    private final Bitmap icon;
    private final Bitmap image;
    private final String clickUrl;
    /**
     * The view currently bound, or null; detachFromView uses it to know what to clear, so attach
     * must come first.
     */
    private NativeAdView adView;

    protected NativeAd(String title, String description, String callToAction, Bitmap icon, Bitmap image,
                       String clickUrl) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
        this.icon = icon;
        this.image = image;
        this.clickUrl = clickUrl;
    }

    void attachToView(NativeAdView adView) {
        this.adView = adView;
        bind(adView, title, description, callToAction, icon, image);
    }

    /**
     * Binding nulls clears the texts and images so a reused view shows no stale ad; a second call
     * does nothing because adView is then null.
     */
    void detachFromView() {
        if (adView != null) {
            bind(adView, null, null, null, null, null);
            adView = null;
        }
    }

    void trackImpression() {
        AdsATALog.i("==== Native ad impression: " + title);
    }

    void displayAndHandleClick(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        // A context that is not an Activity, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity; when no app handles the link, the failure
        // is only logged.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AdsATALog.e("==== Native ad link cannot be opened: " + clickUrl);
        }
    }

    private static void bind(NativeAdView adView, String title, String description, String callToAction,
                             Bitmap icon, Bitmap image) {
        setText(adView.getTitleView(), title);
        setText(adView.getDescriptionTextView(), description);
        setText(adView.getCtaTextView(), callToAction);
        if (adView.getIconView() instanceof ImageView) {
            ((ImageView) adView.getIconView()).setImageBitmap(icon);
        }
        if (adView.getMediaLayout() != null) {
            adView.getMediaLayout().setImage(image);
        }
    }

    private static void setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
