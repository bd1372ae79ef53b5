// Stand-in for the NativeX monetization SDK (an ad service that is not rebuilt here): the ad events.
package com.nativex.monetization.enums;

public enum AdEvent {
    FETCHED, NO_AD, ERROR, DISPLAYED, USER_NAVIGATES_OUT_OF_APP, DISMISSED
}
