// Stand-in for the Smaato SDK (an ad service that is not rebuilt here): the error code a failed load names.
package com.smaato.soma;

public enum ErrorCode {
    NO_AD_AVAILABLE
}
