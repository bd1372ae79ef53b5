/*
 * Loads the Things for one place ("active", "history", "inventory" or "activeHistory") from
 * Network and builds each Thing from a row of strings whose column order depends on the place. The
 * network calls run on the calling thread. The adapter clear, each add and the final handler
 * message are posted with runOnUiThread. Posted from a background thread, these run in order:
 * clear, then the adds, then notify. Any exception stops the load, prints the trace and shows a
 * toast.
 */
package com.pelnelia.pubgan.thing;

import android.app.Activity;
import android.content.Context;

import com.pelnelia.pubgan.AppUtils;
import com.pelnelia.pubgan.Network;
import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.activity.InventoryActivity;
import com.pelnelia.pubgan.activity.fragment.Fragment1;
import com.pelnelia.pubgan.activity.fragment.Fragment4;
import com.pelnelia.pubgan.services.NotificationMan;

import java.util.ArrayList;
import java.util.Date;

public class Things extends ArrayList<Thing> {

    /**
     * Used only for the error toast's resources; activity supplies the UI thread.
     */
    private Context context;
    private Activity activity;
    /**
     * Selects the endpoint, the column layout, and which adapter and handler are cleared and
     * notified.
     */
    private String place;

    public Things(Context context, Activity activity, String place) {
        this.context = context;
        this.place = place;
        this.activity = activity;
    }

    public void load() {
        clear(place);
        try {
            // The remaining time is measured against this server time rather than the device
            // clock. An end time 90,000 ms after it gives a stored time of "90000".
            final Date time = Network.getTime();
            switch (place) {
                case "active": {
                    // Active rows: id, name, hero, rarity, cost, end time, type, image link, total
                    // coins, the user's count money.
                    ArrayList<ArrayList<String>> thingsArrayList = Network.getThings(Network.GET_ACTIVE_THINGS);
                    for (final ArrayList<String> thingArrayList : thingsArrayList) {
                        final String id = thingArrayList.get(0);
                        final String name = thingArrayList.get(1);
                        final String hero = thingArrayList.get(2);
                        final String rarity = thingArrayList.get(3);
                        final String cost = thingArrayList.get(4);
                        final Date date = AppUtils.parseTime(thingArrayList.get(5));
                        final String type = thingArrayList.get(6);
                        final String imageLink = thingArrayList.get(7);
                        final String totalCoins = thingArrayList.get(8);
                        final String countMoney = thingArrayList.get(9);
                        // The row values are copied into final locals so the posted Runnable can
                        // read them after the loop moves on.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                add(new Thing(name, hero, rarity, cost, countMoney, Long.toString(date.getTime() - time.getTime()),
                                        type, "active", imageLink, totalCoins, "", "", "", id, "false", ""));
                            }
                        });
                    }
                }break;
                case "history": {
                    // History rows: id, name, hero, rarity, cost, type, image link, winner id,
                    // total coins, winner coins, winner name, winner photo.
                    ArrayList<ArrayList<String>> thingsArrayList = Network.getThings(Network.GET_HISTORY_THINGS);
                    for (final ArrayList<String> thingArrayList : thingsArrayList) {
                        final String id = thingArrayList.get(0);
                        final String name = thingArrayList.get(1);
                        final String hero = thingArrayList.get(2);
                        final String rarity = thingArrayList.get(3);
                        final String cost = thingArrayList.get(4);
                        final String type = thingArrayList.get(5);
                        final String imageLink = thingArrayList.get(6);
                        final String winnerId = thingArrayList.get(7);
                        final String totalCoins = thingArrayList.get(8);
                        final String winnerCoins = thingArrayList.get(9);
                        final String winnerName = thingArrayList.get(10);
                        final String winnerPhoto = thingArrayList.get(11);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The time "-1" makes Thing.getTime show the end text. The empty
                                // countMoney becomes 0 in Thing's constructor.
                                add(new Thing(name, hero, rarity, cost, "", "-1",
                                        type, "complete", imageLink, totalCoins,
                                        winnerName, winnerCoins, winnerPhoto, id, "false", winnerId));
                            }
                        });
                    }
                }break;
                case "inventory": {
                    // Inventory rows have only id, name, hero, rarity, image link and the transfer
                    // flag. Cost, totalCoins and winnerCoins are passed empty, so Thing keeps cost
                    // as "" and totalCoins as 0.
                    ArrayList<ArrayList<String>> thingsArrayList = Network.getThings(Network.GET_INVENTORY_THINGS);
                    for (final ArrayList<String> thingArrayList : thingsArrayList) {
                        final String id = thingArrayList.get(0);
                        final String name = thingArrayList.get(1);
                        final String hero = thingArrayList.get(2);
                        final String rarity = thingArrayList.get(3);
                        final String imageLink = thingArrayList.get(4);
                        final String isTransfer = thingArrayList.get(5);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                add(new Thing(name, hero, rarity, "", "", "-1",
                                        "", "complete", imageLink, "",
                                        "", "", "", id, isTransfer, ""));
                            }
                        });
                    }
                }break;
                case "activeHistory": {
                    // Uses the same columns and status as "active" but a different endpoint. The
                    // clear and notify cases send it to Fragment4 instead of Fragment1.
                    ArrayList<ArrayList<String>> thingsArrayList = Network.getThings(Network.GET_HISTORY_ACTIVE_THINGS);
                    for (final ArrayList<String> thingArrayList : thingsArrayList) {
                        final String id = thingArrayList.get(0);
                        final String name = thingArrayList.get(1);
                        final String hero = thingArrayList.get(2);
                        final String rarity = thingArrayList.get(3);
                        final String cost = thingArrayList.get(4);
                        final Date date = AppUtils.parseTime(thingArrayList.get(5));
                        final String type = thingArrayList.get(6);
                        final String imageLink = thingArrayList.get(7);
                        final String totalCoins = thingArrayList.get(8);
                        final String countMoney = thingArrayList.get(9);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                add(new Thing(name, hero, rarity, cost, countMoney, Long.toString(date.getTime() - time.getTime()),
                                        type, "active", imageLink, totalCoins, "", "", "", id, "false", ""));
                            }
                        });
                    }
                }break;
            }
            // Posted after all adds, so the handler runs once the list changes are queued. An
            // exception before this line skips it, but adds already posted still happen.
            notify(place);
        }catch (Exception e) {
            e.printStackTrace();
            NotificationMan.makeToast(context, context.getResources().getString(R.string.something_wrong), activity);
        }
    }

    /**
     * Tells the handler of the place's screen to redraw: Fragment1 for "active", Fragment4 for
     * both history places, InventoryActivity for "inventory". For any other place nothing is
     * posted.
     */
    private void notify(String place) {
        switch (place) {
            case "active":
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Fragment1.handler.sendEmptyMessage(0);
                    }
                });
            }break;
            case "history":
            case "activeHistory": {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Fragment4.handler.sendEmptyMessage(0);
                    }
                });
            }break;
            case "inventory": {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InventoryActivity.handler.sendEmptyMessage(0);
                    }
                });
            }
            default:break;
        }
    }

    /**
     * Clears the adapter of the place. "history" and "activeHistory" share Fragment4's list.
     */
    private void clear(String place) {
        // Posted before any network work, so the UI empties first. An unknown place clears
        // nothing.
        switch (place) {
            case "active":
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Fragment1.adapter.clear();
                    }
                });
            }break;
            case "history":
            case "activeHistory": {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Fragment4.adapter.clear();
                    }
                });
            }break;
            case "inventory": {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InventoryActivity.adapter.clear();
                    }
                });
            }
            default:break;
        }
    }
}
