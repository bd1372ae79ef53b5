// Stand-in for the Yandex mobile ads SDK (an ad service that is not rebuilt here): an ad request; its targeting has no server to go to.
package com.yandex.mobile.ads;

import android.location.Location;

public class AdRequest {
    public static class Builder {
        public Builder withContextQuery(String contextQuery) {
            return this;
        }

        public Builder withLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
