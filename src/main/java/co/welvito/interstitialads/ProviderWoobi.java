/*
 * Connects the Woobi SDK to the interstitial provider base. init sets up the SDK and a vidget ad
 * for the given activity and applies age and gender targeting from the shared context. The SDK's
 * callbacks feed back into the base class's load, start, close and reward notifications. Readiness
 * is a flag that init clears and onInitialized sets, and both showAd and isAvailable need that
 * flag plus a non-null ad object. stop drops the ad object, so the next init rebuilds everything.
 */
package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.Utilities;
import co.welvito.logger.AdsATALog;

import com.woobi.Woobi;
import com.woobi.WoobiError;
import com.woobi.WoobiEventListener;
import com.woobi.WoobiGetPointsListener;
import com.woobi.WoobiVidgetAd;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;

public class ProviderWoobi extends InterstitialProviderBase
        implements WoobiGetPointsListener, WoobiEventListener {

    /**
     * Held weakly so the provider does not keep a finished activity alive; once the activity is
     * collected, the next init rebuilds the SDK objects.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private WoobiVidgetAd wpa;
    /**
     * Reset to false on every rebuild in init and set true only in onInitialized; stop leaves it
     * alone, but nulling wpa blocks showing just the same.
     */
    private Boolean isWoobiProAdReady = false;

    public ProviderWoobi(String adType,
                         Map<String, AdProviderDTO> provider,
                         InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    /**
     * Returns true only when the Woobi class can be loaded, so callers can skip this provider when
     * the SDK is not bundled.
     */
    static boolean isProviderInstalled() {
        boolean isInstalled = false;
        try {
            Class.forName("com.woobi.Woobi");
            isInstalled = true;
        } catch (ClassNotFoundException ignored) {}
        return isInstalled;
    }

    @Override
    public void showAd() {
        if (wpa != null && isWoobiProAdReady){
            wpa.getAndShow();
        } else {
            showFailed();
        }
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && wpa != null && isWoobiProAdReady;
    }

    @Override
    protected void init(Activity activity){
        Activity cActivity = mActivity.get();
        // Rebuilds only when the stored activity is gone or different, or stop cleared the ad;
        // calling init again with the same activity does nothing.
        if (cActivity == null || !cActivity.equals(activity) || wpa == null){
            mActivity = new WeakReference<>(activity);
            isWoobiProAdReady = false;
            Woobi.init(activity, getProvider().getAppId(), this);
            wpa = Woobi.getWoobiVidgetAd(activity, getProvider().getAppId());
            // The client id is the current time in epoch milliseconds as a string, so each rebuild
            // gets a fresh id.
            String clientId = String.valueOf((new Date()).getTime());
            wpa.setClientId(clientId);
            wpa.setGetPointsListener(this, getProvider().getAppKey());
            WelviToContext aContext = interstitialAdsManager.getWelviToContext();
            String age = aContext.getTargetingParam("age");
            String gender = aContext.getTargetingParam("gender");
            // Age is passed on only when it parses as an int; a value like "abc" is skipped
            // instead of making parseInt throw.
            if (age != null && Utilities.tryParseInt(age)) {
                wpa.setUserAge(Integer.parseInt(age));
            }
            if (gender != null){
                wpa.setUserGender(gender);
            }
            // Every ad type except "reward" requests a non-incentivized video here; for "reward"
            // no request is made in init.
            if (!getAdType().equals("reward")) {
                // Request a non-incentivized video
                wpa.requestNonIncentVideo();
            }
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
    }

    @Override
    public void stop(){
        wpa = null;
    }


    @Override
    public void onInitialized() {
        AdsATALog.i(String.format("#PROVIDER =WOOBI=(%s) AD INITIALIZED", getAdType()));
        isWoobiProAdReady = true;
        loadSuccess();
        // wpa may already be null if stop ran before this callback arrived.
        if (wpa != null) {
            wpa.setAppId(getProvider().getAppId());
        }
    }

    @Override
    public void onPointsRetrieved(double points) {
        // Only a positive point total counts as a reward; zero points retrieved gives nothing.
        if (points > 0){
            rewardComplete();
        }
    }

    @Override
    public void onError(WoobiError woobiError) {
        loadFail(woobiError.toString());
    }

    @Override
    public void onShowWoobiBoard() {

    }

    @Override
    public void onCloseWoobiBoard() {

    }

    @Override
    public void onShowWoobProDialog() {

    }

    @Override
    public void onCloseWoobProDialog() {

    }

    @Override
    public void onShowCarousel() {

    }

    @Override
    public void onCloseCarousel() {

    }

    @Override
    public void onShowSplash() {

    }

    @Override
    public void onCloseSplash() {

    }

    @Override
    public void onShowDisplay() {

    }

    @Override
    public void onCloseDisplay() {

    }

    @Override
    public void onShowVidget() {
        // Only the vidget show and close events drive start and close; the other Woobi surfaces'
        // events are ignored.
        start();
    }

    @Override
    public void onCloseVidget() {
        close();
    }

    @Override
    public void onVideoReward(double points, double totalPoints) {
        // Reports the reward whatever the point values are, unlike onPointsRetrieved.
        rewardComplete();
    }
}
