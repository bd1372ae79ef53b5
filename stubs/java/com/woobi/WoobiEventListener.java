// Stand-in for the Woobi SDK (an ad service that is not rebuilt here): init and display callbacks.
package com.woobi;

public interface WoobiEventListener {
    void onInitialized();

    void onError(WoobiError woobiError);

    void onShowWoobiBoard();

    void onCloseWoobiBoard();

    void onShowWoobProDialog();

    void onCloseWoobProDialog();

    void onShowCarousel();

    void onCloseCarousel();

    void onShowSplash();

    void onCloseSplash();

    void onShowDisplay();

    void onCloseDisplay();

    void onShowVidget();

    void onCloseVidget();

    void onVideoReward(double points, double totalPoints);
}
