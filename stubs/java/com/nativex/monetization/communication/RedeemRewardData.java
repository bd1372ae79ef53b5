// Stand-in for the NativeX monetization SDK (an ad service that is not rebuilt here): the redeemed reward (not inspected by the caller).
package com.nativex.monetization.communication;

public class RedeemRewardData {
}
