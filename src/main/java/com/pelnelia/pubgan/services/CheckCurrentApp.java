/*
 * Runs as a foreground service that checks once a second which app is in front, and rewards the
 * user once the target package has stayed in front for timeOut consecutive seconds. A worker
 * thread updates a countdown notification, resets the counter whenever another app comes to the
 * front, and stops after timeOutExit iterations or when the static isAlive flag is cleared. On
 * success it reports the order to the server and adds the install or retention cost to
 * User.BALANCE only if the server confirms. The notification's cancel button reaches kill()
 * through NotificationMan.switchButtonListener.
 */
package com.pelnelia.pubgan.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.pelnelia.pubgan.AppUtils;
import com.pelnelia.pubgan.Network;
import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.User;

public class CheckCurrentApp extends Service {

    /**
     * Static so the notification receiver can query and clear it without a reference to the
     * service.
     */
    private static boolean isAlive;

    /**
     * Consecutive seconds the target app must stay in front.
     */
    int timeOut = 20;
    /**
     * Cap on loop iterations; each one sleeps one second, so about an hour in total.
     */
    int timeOutExit = 60 * 60;
    int workTime = 0;
    Context context = this;
    String orderId;
    String packageName;
    String ourPackage;
    String userRetention;
    int retentionCost;
    int installCost;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isAlive = true;
        packageName = intent.getStringExtra("package");
        orderId = intent.getStringExtra("orderId");
        userRetention = intent.getStringExtra("userRetention");
        // Both cost extras must be present and numeric, or parseInt throws before the worker
        // starts.
        retentionCost = Integer.parseInt(intent.getStringExtra("retentionCost"));
        installCost = Integer.parseInt(intent.getStringExtra("installCost"));
        ourPackage = getApplicationContext().getPackageName();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int time = 0;
                    // Ends on success, on the iteration cap, or once kill() clears isAlive.
                    while (time < timeOut && workTime < timeOutExit && isAlive) {
                        int timeLeft = timeOut - time;
                        // timeLeft runs from timeOut down to 1 inside the loop; 5 or more, 2 to 4,
                        // and 1 each pick their own string resources, so timeLeft 3 uses second2.
                        if (timeLeft >= 5) {
                            // Calling startForeground again with the same id 777 replaces the
                            // notification, which makes this a once-a-second countdown.
                            startForeground(777, NotificationMan.buildNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.left2) + " " + timeLeft + " " + context.getResources().getString(R.string.second1) + " ", true, null));
                        } else if (timeLeft > 1){
                            startForeground(777, NotificationMan.buildNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.left2) + " " + timeLeft + " " + context.getResources().getString(R.string.second2) + " ", true, null));
                        } else {
                            startForeground(777, NotificationMan.buildNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.left3) + " " + timeLeft + " " + context.getResources().getString(R.string.second3) + " ", true, null));
                        }
                        String currentPackageName = AppUtils.openedApp(context);
                        if (currentPackageName.equals(packageName)) {
                            // No seconds are counted while this app itself is the target, but they
                            // are not reset either.
                            if (!currentPackageName.equals(ourPackage)) {
                                time++;
                            }
                        } else {
                            // Any other app in front resets the counter, so the seconds must be
                            // consecutive.
                            time = 0;
                        }
                        workTime++;
                        Thread.sleep(1000);
                    }
                    // Only a full run of timeOut seconds counts; hitting the cap or kill() leads
                    // to the failure notice.
                    if (time >= timeOut) {
                        boolean isUpdated = Network.updateEarnHistory(User.ID, orderId);
                        if (isUpdated) {
                            NotificationMan.showNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.get_coins));
                            // A userRetention of -1 pays installCost; any other value pays
                            // retentionCost.
                            if (Integer.parseInt(userRetention) == -1) {
                                User.BALANCE += installCost;
                            } else {
                                User.BALANCE += retentionCost;
                            }
                        } else {
                            NotificationMan.showNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.something_wrong));
                        }
                    } else {
                        NotificationMan.showNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.task_failed));
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                } finally {
                    // Runs after success, failure or interruption, so the flag is cleared and the
                    // service stops in every case.
                    isAlive = false;
                    stopSelf();
                }
            }
        });
        thread.start();
        // Restarted after its process is killed, the service gets this intent again, not null.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static boolean isAlive() {
        return isAlive;
    }

    /**
     * Only clears the flag; the worker notices at its next loop check, within about a second.
     */
    public static void kill() {
        isAlive = false;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
