// Stand-in for the Facebook Audience ads SDK (an ad service that is not rebuilt here): settings; test devices change nothing here.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceHash) {
    }
}
