// Stand-in for the Yandex mobile ads SDK (an ad service that is not rebuilt here): a load error.
package com.yandex.mobile.ads;

public interface AdRequestError {
    String getDescription();
}
