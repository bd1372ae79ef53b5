/*
 * Holds one task entry for the orders list, with its costs, retention figures, links and next run
 * time, and formats parts of it for display. The constructor converts both cost strings once
 * through AppUtils.rToDC and stores the whole-number result as text, which the int getters parse
 * again on each call.
 */
package com.pelnelia.pubgan.order;

import android.content.Context;

import com.pelnelia.pubgan.AppUtils;
import com.pelnelia.pubgan.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Order {

    private String id, packageName, costInstall, description, title, iconLink, retention, costRetention, link;
    private String key, retentionCurrentDay;
    private boolean isContinue;
    private long nextCome;

    Order(String id, String packageName, String costInstall, String costRetention, String description, String retention, String retentionCurrentDay, String title, String iconLink, boolean isContinue, long nextCome, String key, String link) {
        this.id = id;
        this.nextCome = nextCome;
        this.packageName = packageName;
        this.description = description;
        // The float result is cut toward zero before it is stored, so a converted value of 12.9 is
        // kept as "12". A cost string that is not a number throws NumberFormatException from the
        // constructor.
        this.costInstall = Integer.toString((int) AppUtils.rToDC(Float.parseFloat(costInstall)));
        this.costRetention = Integer.toString((int) AppUtils.rToDC(Float.parseFloat(costRetention)));
        this.retention = retention;
        this.retentionCurrentDay = retentionCurrentDay;
        this.isContinue = isContinue;
        this.iconLink = iconLink;
        this.title = title;
        this.key = key;
        this.link = link;
    }

    /**
     * Leaves every field null. Only getCostInstall copes with that; the other int getters throw
     * NumberFormatException on null.
     */
    public Order() {
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getCostInstall() {
        // Replaces a missing install cost with "0" and keeps that value in the field, so later
        // calls return 0 too.
        if (costInstall == null)
            costInstall = "0";
        return Integer.parseInt(costInstall);
    }

    public String getLink() {
        return link;
    }

    public String getKey() {
        return key;
    }

    public int getRetentionCurrentDay() {
        return Integer.parseInt(retentionCurrentDay);
    }

    public int getCostRetention() {
        return Integer.parseInt(costRetention);
    }

    public int getRetention() {
        return Integer.parseInt(retention);
    }

    public String getIconLink() {
        return iconLink;
    }

    public String getTitle() {
        return title;
    }

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue() {
        this.isContinue = true;
    }

    public String getDescription(Context context) {
        // Adds a blank line and the gain text, filled with the install and retention costs as
        // integers.
        return description + "\n\n" + String.format(context.getResources().getString(R.string.order_gain), getCostInstall(), getCostRetention());
    }

    public long getNextTime() {
        return nextCome;
    }

    public String getNextCome(Context context) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm yyyy-MM-dd");
        Date from = new Date(nextCome);
        // The window is exactly 86,400,000 ms, one day, after nextCome. The product still fits in
        // int, so nothing overflows.
        Date to = new Date(nextCome + 1000 * 3600 * 24);
        String fromString = simpleDateFormat.format(from);
        String toString = simpleDateFormat.format(to);
        return String.format(context.getResources().getString(R.string.run_app_between), fromString, toString);
    }

}
