// Stand-in for the AdColony SDK (a video ad service that is not rebuilt here): a zone.
package com.adcolony.sdk;

public class AdColonyZone {
    public String getZoneID() {
        return "";
    }
}
