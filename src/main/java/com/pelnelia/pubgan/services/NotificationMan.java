/*
 * Builds and posts the app's notifications and toasts. buildNotification serves both plain notices
 * and the foreground notifications of CheckCurrentApp and InstallAppService. On Android O and
 * later it first registers the notification channel it uses. An optional cancel action sends a
 * broadcast to switchButtonListener, which stops whichever of the two services is running. Tapping
 * any notification opens LoginActivity.
 */
package com.pelnelia.pubgan.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.activity.LoginActivity;

public class NotificationMan {

    public static void showNotification(Context context, String title, String text) {
        NotificationManager manager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 means each notice replaces the previous one; the services' foreground notifications
        // use 777 and stay separate.
        manager.notify(0, buildNotification(context, title, text, false, manager));
    }

    public static Notification buildNotification(Context context, String title, String text, boolean withButton, NotificationManager manager) {
        // Channels exist only from API 26; registering an existing channel id again does not
        // create a second channel.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel("NOTIFICATION_CHANNEL_ID", "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.WHITE);
            notificationChannel.enableVibration(true);
            // Foreground callers pass null, so the manager is fetched from the context in that
            // case.
            NotificationManager notificationManager = manager == null ? (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE) : manager;
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The "1" channel given here is overridden by setChannelId below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1");
        builder.setContentTitle(title)
                .setLights(Color.WHITE, 600, 500)
                .setAutoCancel(true)
                .setContentText(text)
                .setChannelId("NOTIFICATION_CHANNEL_ID")
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setPriority(Notification.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setTicker(title)
                .setOngoing(false);
        if (withButton) {
            Intent broadcastIntent = new Intent(context, switchButtonListener.class);
            // Request code 0 with no extras gives the same broadcast for both services; the
            // receiver works out which one to stop.
            PendingIntent actionIntent = PendingIntent.getBroadcast(context, 0, broadcastIntent, 0);
            builder.addAction(R.color.transparent, context.getResources().getString(R.string.cancel), actionIntent);
        }
        Intent intent = new Intent(context, LoginActivity.class);
        // Tapping the notification opens LoginActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        builder.setContentIntent(pendingIntent);
        return builder.build();
    }

    public static class switchButtonListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // CheckCurrentApp is checked first, so if both services are alive only it is stopped
            // by this tap.
            if (CheckCurrentApp.isAlive()) {
                CheckCurrentApp.kill();
            }
            else {
                InstallAppService.kill();
            }
        }
    }

    /**
     * Must be called on a thread with a Looper, normally the UI thread.
     */
    public static void makeToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * For background threads: the toast is posted to the activity's UI thread.
     */
    public static void makeToast(final Context context, final String text, Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
