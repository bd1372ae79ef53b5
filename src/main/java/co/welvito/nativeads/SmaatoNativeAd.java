/*
 * Copies a Smaato banner native ad's title, text, call-to-action, icon, main image and
 * click-through link into NativeAd.
 */
package co.welvito.nativeads;

import android.content.Context;

import com.smaato.soma.internal.nativead.BannerNativeAd;

public class SmaatoNativeAd extends NativeAd {

    SmaatoNativeAd(Context context, BannerNativeAd ad) {
        super(ad.getTitle(), ad.getText(), ad.getCtaText(), ad.getIconImage(), ad.getMainImage(),
                ad.getClickToActionUrl());
    }
}
