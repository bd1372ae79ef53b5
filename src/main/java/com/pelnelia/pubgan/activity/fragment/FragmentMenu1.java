/*
 * Lets the user edit the trade link, pre-filled with User.TRANSFER_CODE. On OK, a worker thread
 * checks that the text starts with the expected site prefix and sends it with User.ID through
 * Network.sendTradeUrl. The link is stored locally only if the send reports success, and each
 * outcome is reported with a toast through NotificationMan. The click handler waits for that
 * thread before returning.
 */
package com.pelnelia.pubgan.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnelia.pubgan.Network;
import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.User;
import com.pelnelia.pubgan.services.NotificationMan;

public class FragmentMenu1 extends DialogFragment {
    EditText editView;
    Activity activity;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_trade_url, null);
        final TextView textView = view.findViewById(R.id.trade_url);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        editView = view.findViewById(R.id.trade_url_edit_text);
        editView.setText(User.TRANSFER_CODE);
        // Kept so the worker thread can still read string resources after the dialog has closed.
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        return builder.setTitle(getResources().getString(R.string.menu_item1)).setView(view).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // indexOf equal to 0 means the text begins with the prefix. Text that
                        // contains it only further in, or is empty, gets the wrong-link toast and
                        // nothing is sent.
                        if(editView.getText().toString().indexOf("https://steamcommunity.com/") == 0){
                            boolean isGood = Network.sendTradeUrl(editView.getText().toString(), User.ID);
                            if (isGood) {
                                // The local value changes only after the send succeeds, so a
                                // failed send keeps the old link.
                                User.TRANSFER_CODE = editView.getText().toString();
                                NotificationMan.makeToast(getContext(), activity.getResources().getString(R.string.trade_url_saved), activity);
                            } else {
                                NotificationMan.makeToast(getContext(), activity.getResources().getString(R.string.something_wrong), activity);
                            }
                        }
                        else{
                            NotificationMan.makeToast(getContext(), activity.getResources().getString(R.string.trade_url_is_wrong), activity);
                        }
                    }
                });
                thread.start();
                // Polls every 10 ms until the worker finishes, which blocks the UI thread for the
                // whole network call; interruptions are ignored and polling continues.
                while (thread.isAlive()) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }
                }
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), null).create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
