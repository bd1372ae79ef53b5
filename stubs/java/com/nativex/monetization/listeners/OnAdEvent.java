// Stand-in for the NativeX monetization SDK (an ad service that is not rebuilt here): the ad event listener.
package com.nativex.monetization.listeners;

import com.nativex.monetization.enums.AdEvent;

public interface OnAdEvent {
    void onEvent(AdEvent event, String message);
}
