package com.pelnelia.pubgan;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pelnelia.pubgan.activity.MainActivity;
import com.pelnelia.pubgan.activity.ThingActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {

    public static final String S_NOTIFY_PRIZE = "prize_";
    public static final String S_NOTIFY_REMOVE_THING = "remove_";
    public static final String S_NOTIFY_BEFORE_REMOVE_THING = "before_remove_";

    /**
     * Coins shown in the app per unit of the server's money. The server credits in the same unit,
     * so a local change such as +20 for a referer code matches the server's balance.
     */
    public static final float R_TO_DC_RATE = 1f;

    public static float rToDC(float r) {
        return r * R_TO_DC_RATE;
    }

    /**
     * The server's time text, "yyyy-MM-dd HH:mm:ss" in UTC.
     */
    public static Date parseTime(String time) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(time);
    }

    /**
     * The items of a JSON array as strings. A nested array stays as its JSON text, so it can be
     * parsed again.
     */
    public static ArrayList<String> jsonStringToArray(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.get(i).toString());
        }
        return list;
    }

    /**
     * Asks the server for the balance off the UI thread, then refreshes the shown balance on it.
     */
    public static void getBalance(final Activity activity) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    User.BALANCE = rToDC(Network.getBalance(User.ID));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.changeTextViewBalance();
                            ThingActivity.changeTextViewBalance();
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Lower-case country code from the SIM, else from the mobile network, else from the locale.
     */
    public static String getUserCountry(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                return simCountry.toLowerCase(Locale.US);
            }
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return context.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static List<UsageStats> getUsageApps(Context context, long beginTime, long endTime) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> usageStats = manager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, beginTime, endTime);
        return usageStats == null ? new ArrayList<UsageStats>() : usageStats;
    }

    /**
     * The package that came to the front last within the past hour, or "" when none did.
     */
    public static String openedApp(Context context) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = manager.queryEvents(now - 60 * 60 * 1000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String packageName = "";
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.getPackageName();
            }
        }
        return packageName;
    }
}
