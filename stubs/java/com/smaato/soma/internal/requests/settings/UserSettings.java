// Stand-in for the Smaato SDK (an ad service that is not rebuilt here): the user targeting of a request, which does not change the stand-in's ad.
package com.smaato.soma.internal.requests.settings;

public class UserSettings {
    public void setAge(int age) {
    }

    public void setLatitude(double latitude) {
    }

    public void setLongitude(double longitude) {
    }

    public void setUserGender(Gender userGender) {
    }

    public void setSearchQuery(String searchQuery) {
    }

    public void setKeywordList(String keywordList) {
    }

    public enum Gender {
        MALE, FEMALE
    }
}
