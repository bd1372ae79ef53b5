// Stand-in for the Tapjoy SDK (an ad/offer-wall service that is not rebuilt here): hears the connect outcome.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
