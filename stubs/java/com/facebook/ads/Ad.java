// Stand-in for the Facebook Audience ads SDK (an ad service that is not rebuilt here): an ad as its listeners see it.
package com.facebook.ads;

public interface Ad {
}
