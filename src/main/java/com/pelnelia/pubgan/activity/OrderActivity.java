/*
 * Shows one app-install task from the extras of the intent that opened it: title, description,
 * reward and icon, plus a single button. The button's action is fixed when the screen is created.
 * If the target package is already installed, a click launches that app and starts
 * CheckCurrentApp. Otherwise a click starts InstallAppService. In both cases the task's extras are
 * copied onto the service intent, and the screen closes.
 */
package com.pelnelia.pubgan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelia.pubgan.AppUtils;
import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.services.CheckCurrentApp;
import com.pelnelia.pubgan.services.InstallAppService;
import com.squareup.picasso.Picasso;

/**
 * One app-install task. While the app is missing the button waits for its install, once it is
 * there the button opens it and counts the time it stays in front.
 */
public class OrderActivity extends AppCompatActivity {

    /**
     * These are the extras handed on to whichever service the button starts. The receiving service
     * reads them by these names.
     */
    private static final String[] EXTRAS = {"description", "orderId", "package", "iconLink", "title",
            "userRetention", "installCost", "retentionCost", "key", "link", "currentDay", "revenue"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow only calls finish(), so it goes back to whatever started this screen rather
        // than to a fixed parent.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // This is the whole starting intent, not a Bundle. It is final so the click listener below
        // can still read its extras after onCreate returns.
        final Intent extras = getIntent();
        final String packageName = extras.getStringExtra("package");
        ((TextView) findViewById(R.id.order_title)).setText(extras.getStringExtra("title"));
        ((TextView) findViewById(R.id.order_description)).setText(extras.getStringExtra("description"));
        // A first install (user retention -1) pays the install cost, every later day the
        // retention cost.
        String reward = "-1".equals(extras.getStringExtra("userRetention"))
                ? extras.getStringExtra("installCost") : extras.getStringExtra("retentionCost");
        ((TextView) findViewById(R.id.order_reward)).setText(getString(R.string.order_reward, Integer.parseInt(reward)));
        // Picasso fetches the icon asynchronously. The placeholder drawable fills the view until
        // the image arrives.
        Picasso.with(this).load(extras.getStringExtra("iconLink")).placeholder(R.drawable.place_holder)
                .into((ImageView) findViewById(R.id.order_icon));

        // Installation is checked only here. If the package is installed while this screen stays
        // open, the button keeps its install label and action until the activity is created again,
        // for example from an intent InstallAppService starts.
        final boolean installed = AppUtils.isAppInstalled(this, packageName);
        Button button = findViewById(R.id.button_order);
        button.setText(installed ? R.string.order_open : R.string.order_install);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent service = new Intent(OrderActivity.this, installed ? CheckCurrentApp.class : InstallAppService.class);
                for (String name : EXTRAS) {
                    String value = extras.getStringExtra(name);
                    // A missing extra is sent as an empty string, so the service gets "" rather
                    // than null for each of these names.
                    service.putExtra(name, value == null ? "" : value);
                }
                if (installed) {
                    // getLaunchIntentForPackage gives null when the package has no launcher
                    // activity. In that case nothing is opened, but the service below still
                    // starts.
                    Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
                    if (launch != null) {
                        startActivity(launch);
                    }
                }
                startService(service);
                // Finishing after the service starts means Back does not return to this task
                // screen.
                finish();
            }
        });
    }
}
