// Stand-in for the Chartboost SDK (an ad service that is not rebuilt here): load errors.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
    }
}
