/*
 * Runs as a foreground service that sends the user to install a target package, then polls once a
 * second, up to timeOut times, until the package appears. With a non-empty key it opens the store
 * app or the store's web page; otherwise it opens the given link, falling back to the store page.
 * Once the package is installed, it starts OrderActivity with the order extras forwarded
 * unchanged; otherwise it posts an "app is not installed" notice. Polling stops early when kill()
 * or onDestroy clears the static isAlive flag.
 */
package com.pelnelia.pubgan.services;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.pelnelia.pubgan.AppUtils;
import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.activity.OrderActivity;

public class InstallAppService extends Service {

    private static boolean isAlive;
    /**
     * Polling iterations of one second each, about an hour.
     */
    int timeOut = 60 * 60;

    Context context = this;

    String packageName;
    String orderId;
    String description;
    String title;
    String iconLink;
    /**
     * These order fields are kept as raw strings and passed straight on to OrderActivity.
     */
    String currentDay;
    String revenue;
    String link;
    String key;
    String userRetention;
    String retentionCost;
    String installCost;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isAlive = true;
        packageName = intent.getStringExtra("package");
        orderId = intent.getStringExtra("orderId");
        currentDay = intent.getStringExtra("currentDay");
        description = intent.getStringExtra("description");
        title = intent.getStringExtra("title");
        iconLink = intent.getStringExtra("iconLink");
        revenue = intent.getStringExtra("revenue");
        link = intent.getStringExtra("link");
        key = intent.getStringExtra("key");
        userRetention = intent.getStringExtra("userRetention");
        retentionCost = intent.getStringExtra("retentionCost");
        installCost = intent.getStringExtra("installCost");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int time = 0;
                // A non-empty key opens the store app's launch screen rather than the package's
                // page; the web page is used only when no store app is installed.
                if (!key.equals("")) {
                    // Returns null when the store package is absent or has no launcher activity.
                    Intent storeIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
                    if (storeIntent != null) {
                        context.startActivity(storeIntent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                        // Needed because the activity is started from a service, not from an
                        // activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
                try {

                    // Stops once the package is installed, timeOut seconds pass, or isAlive is
                    // cleared.
                    while ((!AppUtils.isAppInstalled(context, packageName) && time < timeOut) && isAlive) {
                        time++;
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // Checked again so that an install after the last poll, or one happening as kill()
                // fires, still opens the order screen.
                if (AppUtils.isAppInstalled(context, packageName)) {
                    Intent intent = new Intent(context, OrderActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("description", description);
                    intent.putExtra("currentDay", currentDay);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("package", packageName);
                    intent.putExtra("iconLink", iconLink);
                    intent.putExtra("title", title);
                    intent.putExtra("revenue", revenue);
                    intent.putExtra("userRetention", userRetention);
                    intent.putExtra("retentionCost", retentionCost);
                    intent.putExtra("installCost", installCost);
                    // The service itself is the context here, so the NEW_TASK flag above is
                    // required.
                    startActivity(intent);
                } else {
                    NotificationMan.showNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.app_is_not_installed));
                }
                stopSelf();
            }
        });
        // The worker starts before the foreground notification is posted; the notification carries
        // the cancel button handled by switchButtonListener.
        thread.start();
        startForeground(777, NotificationMan.buildNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.wait_for_install), true, null));
        // Restarted after its process is killed, the service gets this intent again, not null.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Clears the flag so a still-running polling loop ends when the service is destroyed.
        isAlive = false;
        super.onDestroy();
    }

    public static boolean isAlive() {
        return isAlive;
    }

    public static void kill() {
        isAlive = false;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
