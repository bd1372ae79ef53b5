// Stand-in for the Tapjoy SDK (an ad/offer-wall service that is not rebuilt here): a request error (never produced here).
package com.tapjoy;

public class TJError {
}
