/*
 * Lets the user enter a referrer code. On OK, a worker thread sends the code with User.ID through
 * Network.sendReferer. On success it stores the code in User.REFERER and adds 20 to User.BALANCE,
 * then on the UI thread refreshes the balance text and removes the set_referer entry from the
 * navigation menu. Failures show a toast and change nothing. The menu update needs the
 * three-argument show.
 */
package com.pelnelia.pubgan.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnelia.pubgan.Network;
import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.User;
import com.pelnelia.pubgan.activity.MainActivity;
import com.pelnelia.pubgan.services.NotificationMan;

public class FragmentMenu3 extends DialogFragment {
    EditText editView;
    Activity activity;
    /**
     * Set only by the three-argument show, and null otherwise.
     */
    NavigationView navigationView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_set_referer, null);
        final TextView textView = view.findViewById(R.id.trade_url);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        editView = view.findViewById(R.id.trade_url_edit_text);
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        return builder.setTitle(getResources().getString(R.string.menu_item8)).setView(view).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isGood = Network.sendReferer(editView.getText().toString(), User.ID);
                        if (isGood) {
                            User.REFERER = editView.getText().toString();
                            NotificationMan.makeToast(getContext(), activity.getResources().getString(R.string.referer_saved), activity);
                            // Local credit of 20, changed from the worker thread; the balance text
                            // is refreshed afterwards on the UI thread.
                            User.BALANCE = User.BALANCE + 20;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.changeTextViewBalance();
                                    // If navigationView is null, as after the plain two-argument
                                    // show, removeItem throws. The catch keeps the balance update
                                    // that has already been made.
                                    try {
                                        navigationView.getMenu().removeItem(R.id.set_referer);
                                    } catch (Exception e) {
                                    }

                                }
                            });
                        } else {
                            NotificationMan.makeToast(getContext(), activity.getResources().getString(R.string.referer_is_wrong), activity);
                        }
                    }
                });
                thread.start();
                // Polls every 10 ms like the trade link dialog, so the click handler blocks the UI
                // thread until the send and toasts are done. The posted menu update runs only
                // after the handler returns.
                while (thread.isAlive()) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }
                }
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), null).create();
    }

    /**
     * Stores the menu owner before showing, because the click handler reads it later.
     */
    public void show(FragmentManager fm, String tag, NavigationView navigationView) {
        this.navigationView = navigationView;
        super.show(fm, tag);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
