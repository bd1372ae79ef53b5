/*
 * Adapts the AppLovin interstitial SDK to InterstitialProviderBase. init builds one interstitial
 * dialog per activity and reports whether an ad is ready, and showAd displays that dialog. The
 * SDK's load, display and click callbacks arrive at this object itself and become the base class's
 * loadSuccess, loadFail, start, close and click events. The activity is held weakly, so once it is
 * collected the next init rebuilds the dialog and isAvailable returns false.
 */
package co.welvito.interstitialads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdType;
import com.applovin.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class ProviderAppLovin extends InterstitialProviderBase implements AppLovinAdLoadListener,
        AppLovinAdDisplayListener, AppLovinAdClickListener {
    /**
     * Starts as an empty weak reference, so mActivity.get() is null and the first init always
     * builds the dialog.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private AppLovinInterstitialAdDialog mInterstitialAd;

    ProviderAppLovin(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    /**
     * Probes for an SDK class by name. A ClassNotFoundException leaves the result false, which
     * tells callers the SDK is not on the classpath.
     */
    static boolean isProviderInstalled() {
        boolean installed = false;
        try {
            Class.forName("com.applovin.sdk.AppLovinAd");
            installed = true;
        } catch (ClassNotFoundException e) {
        }

        return installed;
    }

    /**
     * Only logs and never throws or returns anything, so init continues either way. It reads the
     * applovin.sdk.key entry from the app's manifest meta-data and logs an error when the entry is
     * absent. A manifest with no meta-data block makes metaData null, and the resulting
     * NullPointerException is caught and logged by the second catch.
     */
    public static void checkKey(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String applovinSdkKey = ai.metaData.getString("applovin.sdk.key");

            if (applovinSdkKey == null) {
                Log.e("WelviToSDK", "Failed to load meta-data, NameNotFound: applovin.sdk.key");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.e("WelviToSDK", "Failed to load meta-data, NullPointer: " + e.getMessage());
        } catch (RuntimeException e) {
            Log.e("WelviToSDK", "Failed to load meta-data, NullPointer: " + e.getMessage());
        } catch (Exception e) {
            Log.e("WelviToSDK", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
    }

    @Override
    protected void init(Activity activity) {
        // The dialog is rebuilt when the previous activity was collected, a different activity is
        // passed, or stop cleared the dialog; otherwise the existing dialog and its listeners are
        // reused.
        Activity cActivity = mActivity.get();
        if (cActivity == null || !cActivity.equals(activity) || mInterstitialAd == null) {
            mActivity = new WeakReference<>(activity);
            checkKey(activity);
            // The SDK is initialized and looked up with the application context, while the dialog
            // is bound to the activity just stored in mActivity.
            AppLovinSdk.initializeSdk(activity.getApplicationContext());
            AppLovinSdk sdk = AppLovinSdk.getInstance(activity.getApplicationContext());
            mInterstitialAd = AppLovinInterstitialAd.create(sdk, mActivity.get());
            mInterstitialAd.setAdLoadListener(this);
            mInterstitialAd.setAdDisplayListener(this);
            mInterstitialAd.setAdClickListener(this);
        }

        // Readiness is checked right after setup, so an init before the SDK has an ad reports
        // loadFail("Not ready") even though adReceived may still arrive later and report
        // loadSuccess.
        if (AppLovinInterstitialAd.isAdReadyToDisplay(activity)) {
            loadSuccess();
        } else {
            loadFail("Not ready");
        }
    }

    @Override
    public boolean isAvailable() {
        Activity cActivity = mActivity.get();
        return super.isAvailable() && mInterstitialAd != null && cActivity != null && AppLovinInterstitialAd.isAdReadyToDisplay(cActivity);
    }

    @Override
    public void showAd() {
        // A dialog that is already on screen is not shown a second time; the request is reported
        // as a failed show instead.
        if (mInterstitialAd == null || mInterstitialAd.isShowing()) {
            showFailed();
        } else {
            mInterstitialAd.show();
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Only RESUME is acted on, and only once a dialog exists; the provider is then
        // re-initialized through the base class with the resumed activity.
        if (mInterstitialAd != null) {
            switch (action) {
                case RESUME:
                    initializeProviderSDK(activity);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void stop() {
        // Dropping the reference makes the next init build a new dialog and keeps isAvailable
        // false until then.
        mInterstitialAd = null;
    }

    @Override
    public void dismiss() {
        if (mInterstitialAd != null) {
            mInterstitialAd.dismiss();
        }
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        // Maps the ad's type onto the manager's vocabulary: incentivized ads become "video" and
        // every other type becomes "image". A manager type of "interstitial" accepts either;
        // otherwise the names must match. For example, a manager asking for "video" that receives
        // a regular ad gets loadFail("AD TYPE DOES NOT MATCH").
        mAdType = ad.getType().equals(AppLovinAdType.INCENTIVIZED) ? "video" : "image";
        final String iAdType = interstitialAdsManager.getAdType();
        if (iAdType.equals("interstitial") || iAdType.equals(mAdType)) {
            loadSuccess();
        } else {
            loadFail("AD TYPE DOES NOT MATCH");
        }
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // The numeric error code is passed on as its decimal string.
        loadFail(String.valueOf(errorCode));
    }

    /**
     * The display, hide and click callbacks map one-to-one onto the base class's start, close and
     * click.
     */
    @Override
    public void adDisplayed(AppLovinAd ad) {
        start();
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        close();
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        click();
    }
}
