// Stand-in for the Woobi SDK (an ad service that is not rebuilt here): an init error.
package com.woobi;

public class WoobiError {
}
