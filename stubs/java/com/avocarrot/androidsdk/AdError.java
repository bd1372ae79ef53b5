// Stand-in for the Avocarrot SDK (an ad service that is not rebuilt here): a load error.
package com.avocarrot.androidsdk;

public class AdError {
}
