/*
 * Copies a RevMob native ad's texts, icon, image and click link into the NativeAd fields.
 */
package co.welvito.nativeads;

import android.content.Context;

import rm.com.android.sdk.ads.nativeAd.RMNativeAdObject;

public class RevMobNativeAd extends NativeAd {

    RevMobNativeAd(Context context, RMNativeAdObject ad) {
        super(ad.getTitle(), ad.getDescription(), ad.getCtaText(), ad.getIcon(), ad.getImage(), ad.getClickUrl());
    }
}
