// Stand-in for the AdMob (Google Mobile Ads) SDK (an ad service that is not rebuilt here): the adapter class that request extras are keyed by.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
