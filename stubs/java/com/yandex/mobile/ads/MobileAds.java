// Stand-in for the Yandex mobile ads SDK (an ad service that is not rebuilt here): the class whose presence tells the SDK is installed.
package com.yandex.mobile.ads;

public class MobileAds {
}
