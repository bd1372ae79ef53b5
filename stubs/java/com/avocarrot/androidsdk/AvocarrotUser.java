// Stand-in for the Avocarrot SDK (an ad service that is not rebuilt here): user targeting; with no ad server it changes nothing.
package com.avocarrot.androidsdk;

public class AvocarrotUser {
    public enum Gender {
        MALE, FEMALE, OTHER
    }

    public static void setAge(int age) {
    }

    public static void setGender(Gender gender) {
    }

    public static void setYearOfBirth(int year) {
    }
}
