// Stand-in for the Woobi SDK (an ad service that is not rebuilt here): points callback.
package com.woobi;

public interface WoobiGetPointsListener {
    void onPointsRetrieved(double points);
}
