package co.welvito.ads.rtb;

/**
 * Events of one interstitial or rewarded ad, from load to close.
 */
public interface InterstitialAdEventListener {

    void onAdLoadSuccess(int providerId);

    void onAdLoadFailure(String error);

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdShowFailed();

    void onAdRewardComplete();
}
