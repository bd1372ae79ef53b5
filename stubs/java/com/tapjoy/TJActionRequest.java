// Stand-in for the Tapjoy SDK (an ad/offer-wall service that is not rebuilt here): a purchase/reward request (never produced here).
package com.tapjoy;

public interface TJActionRequest {
}
