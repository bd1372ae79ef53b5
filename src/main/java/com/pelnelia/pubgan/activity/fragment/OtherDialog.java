/*
 * Builds a message dialog from the arguments "title", "body" and "isLostPermission". With the flag
 * set it offers Cancel and an OK that opens the system usage access settings for a result. Without
 * the flag it shows a single OK that only closes it. getArguments must hold a bundle, since it is
 * read without a null check.
 */
package com.pelnelia.pubgan.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pelnelia.pubgan.R;

public class OtherDialog extends DialogFragment {
    private Activity activity = null;
    /**
     * Request code that the starting activity receives in onActivityResult when the settings
     * screen returns.
     */
    private static final int PERMISSIONS_REQUEST = 10;

    /**
     * Only the first activity is kept, and later calls are ignored. Without it, as after a
     * rotation, OK starts the settings from the activity the dialog is shown in.
     */
    public void addActivity(Activity activity) {
        if (this.activity == null) {
            this.activity = activity;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Get the view
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_get_permission, null);
        final TextView textView = view.findViewById(R.id.trade_url);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        String body = getArguments().getString("body");
        String title = getArguments().getString("title");
        // A missing key reads as false, which gives the single-button form.
        boolean isLostPermission = getArguments().getBoolean("isLostPermission");
        textView.setText(body);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The negative button is always present: Cancel when the flag is set, otherwise it serves
        // as the only OK.
        builder.setTitle(title).setView(view).setNegativeButton(isLostPermission ? getResources().getString(R.string.cancel) : getResources().getString(R.string.ok), null);
        if (isLostPermission) {
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    (activity != null ? activity : getActivity()).startActivityForResult(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS), PERMISSIONS_REQUEST);
                }
            });
        }
        return builder.create();
    }
}
