// Stand-in for the Facebook Audience ads SDK (an ad service that is not rebuilt here): a load error.
package com.facebook.ads;

public interface AdError {
    String getErrorMessage();
}
