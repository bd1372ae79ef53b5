package com.pelnelia.pubgan;

/**
 * The signed-in user's data, filled from the server's registration answer.
 */
public class User {
    public static String ID = "";
    public static String GEO = "";
    public static String REF_CODE = "";
    public static String TRANSFER_CODE = "";
    public static String REFERER = "";
    public static String PRIZE = "";
    public static float BALANCE = 0;
    public static int SNG = 0;
    public static int PENT = 0;
    public static boolean ALLOW_NOTIFICATIONS = true;

    /**
     * False until a registration has given the user's id and country, for example after the
     * process was restarted on another screen.
     */
    public static boolean isFullData() {
        return !ID.equals("") && !GEO.equals("");
    }
}
