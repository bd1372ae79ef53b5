/*
 * Holds one item's data for display, converting the money fields from server strings in the
 * constructor through AppUtils.rToDC and treating an empty string as absent (empty text or 0). The
 * float counters countMoney and totalCoins are the only state that changes later:
 * ThingButtonListener adds the cost to both after a successful payment. getChance and getTime turn
 * the stored values into display text. getChance uses winnerCoins, countMoney and cost, and
 * getTime uses the remaining milliseconds and string resources.
 */
package com.pelnelia.pubgan.thing;

import android.annotation.SuppressLint;
import android.content.Context;

import com.pelnelia.pubgan.AppUtils;
import com.pelnelia.pubgan.R;

import java.io.Serializable;

public class Thing implements Serializable {

    private String name;
    private String hero;
    private String rarity;
    private String cost;
    private String isTransfer;
    /**
     * Kept as floats so addCountMoney and addTotalCoins can add to them. The getters return
     * Float.toString, so zero reads "0.0", the exact text ThingButtonListener compares against.
     */
    private float countMoney;
    private float totalCoins;
    /**
     * Remaining milliseconds as a decimal string. A negative value, such as the "-1" that Things
     * passes for finished and inventory items, means the end has passed.
     */
    private String time;
    private String typeBet;
    private String status;
    private String imageLink;
    private String winnerName;
    private String winnerId;
    private String winnerCoins;
    private String winnerPhotoURI;
    private String id;

    public Thing(String name, String hero, String rarity, String cost, String countMoney, String time, String typeBet,
                 String status, String imageLink, String totalCoins, String winnerName, String winnerCoins, String winnerPhotoURI,
                 String id, String isTransfer, String winnerId) {
        this.name = name;
        this.hero = hero;
        this.rarity = rarity;
        // The cost is converted and then truncated to an int string, so a converted 12.7 is stored
        // as "12". An empty cost stays empty rather than being parsed.
        this.cost = cost.equals("") ? "" : Integer.toString((int)AppUtils.rToDC(Float.parseFloat(cost)));
        this.countMoney = countMoney.equals("") ? 0 : AppUtils.rToDC(Float.parseFloat(countMoney));
        this.time = time;
        this.typeBet = typeBet;
        this.status = status;
        this.imageLink = imageLink;
        this.totalCoins = totalCoins.equals("") ? 0 : AppUtils.rToDC(Float.parseFloat(totalCoins));
        this.winnerName = winnerName;
        // Stays empty when there is no winner; getChance uses that emptiness to choose its branch.
        this.winnerCoins = winnerCoins.equals("") ? "" : Float.toString(AppUtils.rToDC(Float.parseFloat(winnerCoins)));
        this.winnerPhotoURI = winnerPhotoURI;
        this.id = id;
        this.isTransfer = isTransfer;
        this.winnerId = winnerId;
    }

    public String getId() {
        return id;
    }

    public String getWinnerId() {
        return winnerId;
    }

    public String getName() {
        return name;
    }

    public String getHero() {
        return hero;
    }

    public String getRarity() {
        return rarity;
    }

    public String getCost() {
        return cost;
    }

    public String getCountMoney() {
        return Float.toString(countMoney);
    }

    public void addCountMoney(float countMoney) {
        this.countMoney += countMoney;
    }

    public void addTotalCoins(float totalCoins) {
        this.totalCoins += totalCoins;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    @SuppressLint("DefaultLocale")
    public String getChance() {
        // With a winner, the share is winnerCoins/totalCoins. Otherwise it is the user's own share
        // countMoney/totalCoins. Otherwise it is the share one more payment would give: cost 10
        // with totalCoins 30 gives 10/40*100 = 25.
        float chance = 0;
        if(!winnerCoins.equals("")) {
            chance = (Float.parseFloat(winnerCoins) / totalCoins) * 100;
        }else if(countMoney > 0) {
            chance = (countMoney / totalCoins) * 100;
        }else {
            chance = (Float.parseFloat(cost) / (totalCoins + Float.parseFloat(cost))) * 100;
        }
        // Caps the result so the shown percentage never exceeds 100.
        if(chance > 100)
            chance = 100;
        // Two decimals, with a negative shown in parentheses; the decimal separator follows the
        // default locale.
        return String.format("%(.2f", chance);
    }

    public String getTime(Context context) {
        if(Long.parseLong(this.time) < 0)
            return context.getResources().getString(R.string.rally_end);
        // Integer division drops partial units: 90,000,000 ms is 1 day, and 86,399,999 ms is 0
        // days.
        long days = Long.parseLong(this.time) / (24 * 60 * 60 * 1000);
        if(days == 0) {
            long hours = Long.parseLong(this.time) / (60 * 60 * 1000);
            // Both values are totals. For 3,900,000 ms, hours is 1 and minutes is 65, so the text
            // below shows "1 hour 5 minute" by subtracting 60*hours.
            long minutes = Long.parseLong(this.time) / (60 * 1000);

            if(hours == 0) {
                // Under two minutes, including 0 ms, always shows "1" with the left3 resource.
                if(minutes == 0 || minutes == 1) {
                    return "1 " + context.getString(R.string.minute) + "\n" + context.getString(R.string.left3) ;
                }else
                    return Long.toString(minutes) + " " + context.getString(R.string.minute) + "\n" + context.getString(R.string.left2);
            }
            return Long.toString(hours) + " " + context.getString(R.string.hour) +
                    " " + Long.toString(minutes - 60 * hours) + " " + context.getString(R.string.minute) + "\n" + context.getString(R.string.left2);
        }else if(days == 1 || days == 21 || days == 31) {
            return Long.toString(days) + " " + context.getString(R.string.day1) + "\n" + context.getString(R.string.left1);
        }
        else if((days > 1 && days < 5) || (days > 21 && days < 25)) {
            return Long.toString(days) + " " + context.getString(R.string.day2) + "\n" + context.getString(R.string.left2);
        }
        else {
            return Long.toString(days) + " " + context.getString(R.string.day3) + "\n" + context.getString(R.string.left2);
        }
    }

    public String getTypeBet() {
        return typeBet;
    }

    public String getStatus() {
        return status;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getTotalCoins() {
        return Float.toString(totalCoins);
    }

    public String getWinnerName() {
        return winnerName;
    }

    public String getWinnerCoins() {
        return winnerCoins;
    }

    public String getWinnerPhotoURI() {
        return winnerPhotoURI;
    }

    /**
     * Long.parseLong throws NumberFormatException if time is not a decimal number.
     */
    public long getLongTime() {
        return Long.parseLong(this.time);
    }

    public String isTransfer() {
        return isTransfer;
    }
}
