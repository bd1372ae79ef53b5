/*
 * Keeps the ordered list of Order entries and fills it from the server in load. load fetches three
 * groups of rows and a possibility flag through Network, then posts every list change to the UI
 * thread with runOnUiThread. New entries go in near the top through addOrder, and
 * Fragment3.handler is signalled after each one so the screen redraws. Any exception while loading
 * shows a generic toast and is not thrown to the caller.
 */
package com.pelnelia.pubgan.order;

import android.app.usage.UsageStats;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.pelnelia.pubgan.AppUtils;
import com.pelnelia.pubgan.Network;
import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.User;
import com.pelnelia.pubgan.activity.fragment.Fragment3;
import com.pelnelia.pubgan.services.NotificationMan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Orders {

    private ArrayList<Order> ordersList;
    private Context context;
    private FragmentActivity fragmentActivity;

    public Orders(Context context, FragmentActivity fragmentActivity) {
        this.context = context;
        this.fragmentActivity = fragmentActivity;
        ordersList = new ArrayList<>();
    }

    public Order getOrder(int index) {
        // Both bounds are checked by hand, so any bad index throws ArrayIndexOutOfBoundsException
        // with an empty message.
        if (index >= ordersList.size() || index < 0)
            throw new ArrayIndexOutOfBoundsException("");
        return ordersList.get(index);
    }

    public void addOrder(Order order) {
        // Entries before the insert point stay at the top. The list must already hold at least i
        // entries, or add throws.
        int i = 1;
        if (User.PENT == 1 && User.SNG == 1) {
            // With PENT and SNG both 1 the insert point is 2, so two leading entries stay above
            // new orders; otherwise it is 1.
            i++;
        }
        // Each insert goes to the same index, so adding A and then B leaves B above A.
        ordersList.add(i, order);
    }

    public void addOrderToEnd(Order order) {
        ordersList.add(order);
    }

    public ArrayList<Order> getOrders() {

        return ordersList;

    }

    public void load() {

        try {

            final ArrayList<ArrayList<ArrayList<String>>> orders = Network.takeOrders(User.ID, User.GEO);
            final int possibility = Network.getPossibility();
            // Example: possibility 1 and SNG 1 give offset 1, so the trim keeps 4 + 1 + 1 = 6
            // entries.
            final int offset = (possibility == 1 && User.SNG == 1) ? 1 : 0;

            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    User.PENT = possibility;
                    // The loop ends only once ordersList shrinks, so removing through
                    // Fragment3.adapterOrders must take the item out of this same list. Each pass
                    // removes the entry at offset + 1, just under the kept top rows.
                    while (ordersList.size() > 4 + User.SNG + offset) {
                        Fragment3.adapterOrders.remove(getOrder(offset + 1));
                    }
                }
            });

            // Group 0 rows become continuing orders with no next time, key or link. Column 6 is
            // the current retention day, 7 the title and 8 the icon link.
            for (int i = 0; i < orders.get(0).size(); i++) {
                final ArrayList<String> order = orders.get(0).get(i);
                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Order newOrder = new Order(order.get(0), order.get(1) /*packageName*/, order.get(2), order.get(3) /*costRetention*/, order.get(4), order.get(5) /*retention*/, order.get(6) /*retention_current_day*/, order.get(7), order.get(8), true /*isContinue*/, 0/*nextTime*/, "" /*key*/, "");
                        addOrder(newOrder);
                        Fragment3.handler.sendEmptyMessage(0);
                    }
                });
            }

            for (int i = 0; i < orders.get(2).size(); i++) {

                final ArrayList<String> order = orders.get(2).get(i);
                boolean isInstalled = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Usage stats from time 0 to now count as installed if any record matches the
                    // package, so apps used before and since removed are still skipped.
                    List<UsageStats> usageStatsList = AppUtils.getUsageApps(context, 0, System.currentTimeMillis());
                    for (UsageStats us : usageStatsList) {
                        if (us.getPackageName().equals(order.get(1))) {
                            isInstalled = true;
                            break;
                        }
                    }
                }
                // Group 2 rows are added only if the package is neither in the usage stats nor
                // installed now.
                if(!isInstalled && !AppUtils.isAppInstalled(context, order.get(1))){
                    fragmentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This group has no current retention day column, so "-1" is stored.
                            // Columns 6 and 7 hold title and icon, and 8 and 9 the key and link.
                            Order newOrder = new Order(order.get(0), order.get(1) /*packageName*/, order.get(2), order.get(3) /*costRetention*/, order.get(4), order.get(5) /*retention*/, "-1", order.get(6), order.get(7), false /*isContinue*/, 0, order.get(8) /*key*/, order.get(9) /*link*/);
                            addOrder(newOrder);
                            Fragment3.handler.sendEmptyMessage(0);
                        }
                    });
                }
            }
            for (int i = 0; i < orders.get(1).size(); i++) {
                final ArrayList<String> order = orders.get(1).get(i);
                // A one-element array holds the time because the runnable may only capture final
                // variables.
                final long[] nextTime = new long[1];
                try {
                    // A time that fails to parse in column 9 gives 0 instead of dropping the
                    // order.
                    nextTime[0] = AppUtils.parseTime(order.get(9)).getTime();
                } catch (Exception e) {
                    nextTime[0] = 0;
                }
                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Order newOrder = new Order(order.get(0), order.get(1) /*packageName*/, order.get(2),  order.get(3) /*costRetention*/, order.get(4), order.get(5) /*retention*/, order.get(6), order.get(7), order.get(8), true /*isContinue*/, nextTime[0], "", "");
                        addOrder(newOrder);
                        Fragment3.handler.sendEmptyMessage(0);
                    }
                });
            }

        } catch (Exception e) {

            e.printStackTrace();

            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NotificationMan.makeToast(context, context.getResources().getString(R.string.something_wrong));
                }
            });

        }

    }

}
