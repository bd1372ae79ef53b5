/*
 * Native ad provider backed by the Smaato SOMA SDK. The constructor initialises the SDK and keeps
 * the publisher and ad space ids from the provider record. Each loadAd validates them, builds a
 * fresh SDK native ad, copies optional targeting values into its user settings and starts an
 * asynchronous load with this object as listener. onAdResponse wraps the result in a
 * SmaatoNativeAd and reports success, onError reports failure, and both drop the SDK ad object.
 */
package co.welvito.nativeads;

import android.app.Application;
import android.content.Context;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;

import com.smaato.soma.ErrorCode;
import com.smaato.soma.SOMA;
import com.smaato.soma.internal.nativead.BannerNativeAd;
import com.smaato.soma.internal.requests.settings.UserSettings;

public final class SmaatoNativeAdProvider extends NativeAdProvider implements com.smaato.soma.nativead.NativeAd.NativeAdListener {
    /**
     * Set on each loadAd and cleared by either callback, so it holds the SDK ad only while a load
     * is in flight.
     */
    private com.smaato.soma.nativead.NativeAd nativeAd;
    private String publisherId;
    private String spaceId;

    static boolean isProviderInstalled() {
        boolean installed = false;
        try {
            Class.forName("com.smaato.soma.nativead.NativeAd");
            installed = true;
        } catch (ClassNotFoundException ignore) {}
        return installed;
    }

    protected SmaatoNativeAdProvider(Context context, Integer providerId, AdProviderDTO provider,
                                     NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {
        super(context, providerId, provider, nativeAdsManager, onAdLoadListener);

        // SOMA.init takes an Application, so the application context is cast to it.
        SOMA.init((Application) context.getApplicationContext());

        // The record's app id carries the publisher id and its app key carries the ad space id.
        publisherId = provider.getAppId();
        spaceId = provider.getAppKey();
    }

    @Override
    public void loadAd(int providerPriority) {
        // Validated on each load, so an empty id is reported as a failure before any SDK object is
        // created.
        if (publisherId == null || publisherId.length() == 0 || spaceId == null || spaceId.length() == 0) {
            onAdLoadListener.onLoadAdFailed(
                    "Smaato native load fail. PUBLISHER_ID or SPACE_ID is empty", this);
            return;
        }

        nativeAd = new com.smaato.soma.nativead.NativeAd(context);

        // Both ids must be numeric strings, e.g. "12345" becomes 12345L; anything else makes
        // Long.parseLong throw NumberFormatException.
        nativeAd.getAdSettings().setPublisherId(Long.parseLong(publisherId));
        nativeAd.getAdSettings().setAdspaceId(Long.parseLong(spaceId));

        WelviToContext aContext = nativeAdsManager.getWelviToContext();

        // Each targeting value is optional and applied only when non-null; age, latitude and
        // longitude are parsed as numbers.
        String age  = aContext.getTargetingParam("age");
        String interests = aContext.getTargetingParam("interests");
        String keywords = aContext.getTargetingParam("keywords");
        String gender = aContext.getTargetingParam("gender");
        String latitude = aContext.getTargetingParam("latitude");
        String longitude = aContext.getTargetingParam("longitude");

        if (age != null) {
            nativeAd.getUserSettings().setAge(Integer.parseInt(age));
        }
        if (latitude != null) {
            nativeAd.getUserSettings().setLatitude(Double.parseDouble(latitude));
        }
        if (longitude != null) {
            nativeAd.getUserSettings().setLongitude(Double.parseDouble(longitude));
        }

        // Only the exact strings "male" and "female" set a gender; any other value leaves it
        // unset.
        if (gender != null && gender.equals("male")) {
            nativeAd.getUserSettings().setUserGender(UserSettings.Gender.MALE);
        } else if (gender != null && gender.equals("female")) {
            nativeAd.getUserSettings().setUserGender(UserSettings.Gender.FEMALE);
        }
        // Interests go in unchanged as the search query and keywords as the keyword list.
        if (interests != null) {
            nativeAd.getUserSettings().setSearchQuery(interests);
        }
        if (keywords != null) {
            nativeAd.getUserSettings().setKeywordList(keywords);
        }

        nativeAd.asyncLoadPlainNativeAd(true, true, true, true, this);
    }

    @Override
    public void onAdResponse(BannerNativeAd bannerNativeAd) {
        NativeAd ad =
                new SmaatoNativeAd(context, bannerNativeAd);
        adLoadSuccess(getAds(ad));
        nativeAd = null;
    }

    @Override
    public void onError(ErrorCode errorCode, String s) {
        String error = "Smaato: " + s;
        // The SDK's no-ad code becomes "No Fill"; every other error carries the SDK message
        // prefixed with "Smaato: ".
        if (errorCode == ErrorCode.NO_AD_AVAILABLE) error = "No Fill";
        onAdLoadListener.onLoadAdFailed(error, this);
        nativeAd = null;
    }

    @Override
    public boolean isRTB() {
        // Always reports this provider as real-time bidding.
        return true;
    }
}
