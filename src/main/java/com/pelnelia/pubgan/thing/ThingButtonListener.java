/*
 * Handles a pay button for one Thing by sending Network.thingPay on a background thread and
 * posting the result back to the UI thread. A successful payment updates the Thing's counters and
 * the global balance in onResult. It then asks the list fragments and activities to redraw.
 * Exactly one of the two host fields is set, depending on which constructor was used, and it
 * supplies the UI thread and the toast context.
 */
package com.pelnelia.pubgan.thing;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.pelnelia.pubgan.AppUtils;
import com.pelnelia.pubgan.Network;
import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.User;
import com.pelnelia.pubgan.activity.MainActivity;
import com.pelnelia.pubgan.activity.ThingActivity;
import com.pelnelia.pubgan.activity.fragment.Fragment1;
import com.pelnelia.pubgan.activity.fragment.Fragment4;
import com.pelnelia.pubgan.services.NotificationMan;
import com.google.firebase.messaging.FirebaseMessaging;

public class ThingButtonListener implements View.OnClickListener {

    /**
     * Set only by the first constructor; thingActivity is set only by the second, and the other
     * field stays null.
     */
    private Activity activity = null;
    private ThingActivity thingActivity = null;
    private Button button;
    private String userId;
    private Thing thing;

    public ThingButtonListener(Button button, Thing thing, String userId, Activity activity) {
        this.userId = userId;
        this.activity = activity;
        this.thing = thing;
        this.button = button;
    }

    public ThingButtonListener(Button button, Thing thing, String userId, ThingActivity thingActivity) {
        this.userId = userId;
        this.thingActivity = thingActivity;
        this.thing = thing;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // Disabled until a result is handled, so repeated taps cannot send overlapping payments.
        button.setEnabled(false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the UI thread, and its result string decides the
                // outcome in onResult.
                final String result = Network.thingPay(thing.getId(), userId);
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                };
                // If both host fields are null, the Runnable is never posted and the button stays
                // disabled.
                if(activity != null)
                    activity.runOnUiThread(r);
                else if(thingActivity != null)
                    thingActivity.runOnUiThread(r);

            }
        });
        // Type "1" allows a single payment. Once countMoney is no longer "0.0", only a toast is
        // shown, no request is sent and the button is enabled again.
        if(thing.getTypeBet().equals("1") && !thing.getCountMoney().equals("0.0")) {
            if(activity != null) {
                NotificationMan.makeToast(activity, activity.getResources().getString(R.string.only_one_pay));
            }else if(thingActivity != null) {
                NotificationMan.makeToast(thingActivity, thingActivity.getResources().getString(R.string.only_one_pay));
            }
            button.setEnabled(true);
        }
        else
            thread.start();
    }

    private void onResult(String result) {
        if(result.equals("true")) {
            // This is checked before addCountMoney below, because "0.0" marks the user's first
            // payment on this item; only then are the two topics subscribed.
            if(thing.getCountMoney().equals("0.0") && User.ALLOW_NOTIFICATIONS) {
                FirebaseMessaging.getInstance().subscribeToTopic(AppUtils.S_NOTIFY_REMOVE_THING + thing.getId());
                FirebaseMessaging.getInstance().subscribeToTopic(AppUtils.S_NOTIFY_BEFORE_REMOVE_THING + thing.getId());
            }
            // cost is an int string from Thing's constructor. For a balance of 100 and cost "10",
            // the balance becomes 90, and countMoney and totalCoins each grow by 10.0.
            User.BALANCE -= Float.parseFloat(thing.getCost());
            thing.addCountMoney(Float.parseFloat(thing.getCost()));
            thing.addTotalCoins(Float.parseFloat(thing.getCost()));
            if(thingActivity != null) {
                thingActivity.onRefresh();
                thingActivity.changeData();
            }

            // The Fragment1 and Fragment4 handlers and both balance views are refreshed even when
            // this listener belongs to a plain Activity.
            Fragment1.handler.sendEmptyMessage(0);
            Fragment4.handler.sendEmptyMessage(0);

            MainActivity.changeTextViewBalance();
            ThingActivity.changeTextViewBalance();
        }else {
            // Only this server message shows a toast; any other non-"true" result just re-enables
            // the button.
            if(result.equals("Balance is not enough")) {
                if(activity != null)
                    NotificationMan.makeToast(activity.getBaseContext(), activity.getResources().getString(R.string.balance_is_not_enough));
                else if(thingActivity != null)
                    NotificationMan.makeToast(thingActivity.getBaseContext(), thingActivity.getResources().getString(R.string.balance_is_not_enough));
            }
        }
        // Reached on every result, so the button is usable again after both success and failure.
        button.setEnabled(true);
    }
}
