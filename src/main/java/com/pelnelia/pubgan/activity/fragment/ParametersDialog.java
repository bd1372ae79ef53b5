/*
 * Shows a dialog holding one switch that turns push notifications on or off, keeping the choice
 * both in the activity's private preferences under "all_notifying" (default true) and in the
 * static User.ALLOW_NOTIFICATIONS. Each toggle starts a new background thread that first posts a
 * task disabling the switch and then does the Firebase work. Turning on fetches the token and
 * subscribes to the prize topic for User.ID, two topics per id from
 * Network.getActiveUsersThings(), and a region topic; turning off deletes the instance id. On
 * success the label is updated and the switch re-enabled; on failure the preference, flag and
 * switch are rolled back.
 */
package com.pelnelia.pubgan.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.pelnelia.pubgan.AppUtils;
import com.pelnelia.pubgan.Network;
import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.User;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

public class ParametersDialog extends DialogFragment {

    /**
     * Kept so the background thread can post UI updates through runOnUiThread.
     */
    Activity activity;
    Switch notifySwitch;
    boolean working = false;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        activity = getActivity();

        View view = inflater.inflate(R.layout.dialog_parameters, null);

        // The argument key is the text of R.string.menu_item10, so the caller must store the title
        // under that same string.
        String title = getArguments().getString(getString(R.string.menu_item10));

        notifySwitch = view.findViewById(R.id.parameter_notify);

        SharedPreferences sp = getActivity().getPreferences(Context.MODE_PRIVATE);

        // The checked state and the label both read "all_notifying" with default true, so on first
        // run the switch is on and offers the "disable" text.
        notifySwitch.setChecked(sp.getBoolean("all_notifying", true));
        notifySwitch.setText(sp.getBoolean("all_notifying", true)  ? R.string.disable_notifications : R.string.enable_notifications);
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences sp = getActivity().getPreferences(Context.MODE_PRIVATE);
                // The Firebase calls run on a fresh thread for every toggle, because
                // deleteInstanceId is a blocking call that must not run on the main thread.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        // Work goes ahead only while the switch is enabled; every success and
                        // failure path below re-enables it through a posted UI task.
                        if(notifySwitch.isEnabled()){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifySwitch.setEnabled(false);
                                }
                            });

                            // isChecked is the new state; the flag and preference are set to true
                            // before subscribing, so the catch below has something to undo.
                            if (isChecked) {
                                try {
                                    User.ALLOW_NOTIFICATIONS = true;
                                    sp.edit().putBoolean("all_notifying", true).apply();
                                    FirebaseInstanceId.getInstance().getToken();
                                    FirebaseMessaging.getInstance().subscribeToTopic(AppUtils.S_NOTIFY_PRIZE + User.ID);
                                    // Each active id adds two topics, so with 3 ids this loop
                                    // makes 6 subscriptions, plus the prize topic above and the
                                    // region topic below.
                                    for (String id : Network.getActiveUsersThings()) {
                                        FirebaseMessaging.getInstance().subscribeToTopic(AppUtils.S_NOTIFY_REMOVE_THING + id);
                                        FirebaseMessaging.getInstance().subscribeToTopic(AppUtils.S_NOTIFY_BEFORE_REMOVE_THING + id);
                                    }
                                    // An empty User.GEO falls back to the "us" topic; a null
                                    // User.GEO throws NullPointerException here and lands in the
                                    // catch, which turns everything off.
                                    if (!User.GEO.equals("")) {
                                        FirebaseMessaging.getInstance().subscribeToTopic(User.GEO);
                                    } else {
                                        FirebaseMessaging.getInstance().subscribeToTopic("us");
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifySwitch.setText(R.string.disable_notifications);
                                            notifySwitch.setEnabled(true);
                                        }
                                    });
                                } catch (Exception e) {
                                    // Any failure while subscribing reverts the flag, preference
                                    // and switch to off, so the stored state matches the label.
                                    User.ALLOW_NOTIFICATIONS = false;
                                    sp.edit().putBoolean("all_notifying", false).apply();
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifySwitch.setChecked(false);
                                            notifySwitch.setText(R.string.enable_notifications);
                                            notifySwitch.setEnabled(true);
                                        }
                                    });
                                }

                            } else {
                                try {
                                    // Turning off deletes the instance id instead of unsubscribing
                                    // topic by topic; the preference and flag change only after
                                    // this call returns.
                                    FirebaseInstanceId.getInstance().deleteInstanceId();
                                    sp.edit().putBoolean("all_notifying", false).apply();
                                    User.ALLOW_NOTIFICATIONS = false;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifySwitch.setText(R.string.enable_notifications);
                                            notifySwitch.setEnabled(true);
                                        }
                                    });

                                } catch (Exception e) {
                                    // If the deletion fails, notifications are treated as still
                                    // on: the preference and flag go back to true, the switch is
                                    // re-checked and an error toast is shown.
                                    sp.edit().putBoolean("all_notifying", true).apply();
                                    User.ALLOW_NOTIFICATIONS = true;
                                    try {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                notifySwitch.setChecked(true);
                                                notifySwitch.setText(R.string.disable_notifications);
                                                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                                                notifySwitch.setEnabled(true);
                                            }
                                        });
                                    } catch (Exception e1){
                                            e1.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
            thread.start();
            }
        });

        // The negative button has a null listener, so it only closes the dialog; toggling the
        // switch already saves the choice.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setView(view)
                .setNegativeButton(getResources().getString(R.string.close), null);

        return builder.create();
    }
}
