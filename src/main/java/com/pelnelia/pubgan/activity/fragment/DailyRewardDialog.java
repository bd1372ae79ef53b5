/*
 * Shows a daily reward dialog that the user cannot cancel, with a button that works in two steps
 * tracked by countClick. The first press hides the button and fetches the prize amount on a
 * background thread. It then writes the amount into the button label and spins the wheel image to
 * a stop chosen from that amount, and the button reappears when the spin ends. The second press
 * adds countCoins to User.BALANCE, refreshes the balance text, dismisses the dialog and may show
 * an interstitial ad. A failed fetch shows an error toast and closes the dialog without crediting
 * anything.
 */
package com.pelnelia.pubgan.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import co.welvito.init.WelviTo;

import com.pelnelia.pubgan.Network;
import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.User;
import com.pelnelia.pubgan.activity.MainActivity;

public class DailyRewardDialog {
    /**
     * Prize amount from the fetch; written on the worker thread and read on the UI thread by
     * getAngle and by the second press.
     */
    private int countCoins = 0;
    /**
     * 0 until the first press, then 1; decides which of the two steps a press performs.
     */
    private int countClick = 0;
    private ImageView wheel;
    private Button dialogButton;

    public void showDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches cannot close it, so it ends only through the second press or
        // the fetch error path.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_daily_reward);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        wheel = dialog.findViewById(R.id.circle);
        dialogButton = dialog.findViewById(R.id.btn_dialog);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countClick == 0) {
                    // Hidden so it cannot be pressed again while the prize is fetched and the
                    // wheel spins; onAnimationEnd shows it again.
                    dialogButton.setVisibility(View.INVISIBLE);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // Runs off the UI thread; the views are only touched inside the
                                // runOnUiThread blocks below.
                                countCoins = Network.getDailyPrize();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogButton.setText(activity.getResources().getString(R.string.get_daily_reward, countCoins));
                                        spinWheel();
                                    }
                                });
                            }catch (Exception e){
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity.getApplicationContext(),activity.getResources().getString(R.string.error),Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                    thread.start();
                    // Incremented at once on the UI thread, before the fetch finishes, so the next
                    // visible press is the collect step.
                    countClick++;
                } else {
                    // The balance is credited only here, with the amount fetched on the first
                    // press.
                    User.BALANCE = User.BALANCE + countCoins;
                    MainActivity.changeTextViewBalance();
                    dialog.dismiss();
                    if(WelviTo.isAvailableAd("image")){
                        WelviTo.showInterstitialAd("image");
                    }
                }
            }
        });
        // mutate() gives this button its own drawable state, so the stroke change does not alter
        // other views that share the same background. The casts need the background to be a state
        // list whose child at index 1 is a GradientDrawable, or a ClassCastException is thrown.
        StateListDrawable drawable = (StateListDrawable) dialogButton.getBackground().mutate();
        DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) drawable.getConstantState();

        Drawable[] drawableItems = dcs.getChildren();
        GradientDrawable gradientDrawableUnChecked = (GradientDrawable) drawableItems[1];

        // Draws a 4 px orange outline on that child state.
        gradientDrawableUnChecked.setStroke(4, ContextCompat.getColor(activity.getApplicationContext(), R.color.colorOrange));
        dialog.show();
    }

    /**
     * Rotates the wheel around its centre from 0 to getAngle() degrees over 3000 ms, slowing
     * towards the end. Fill-after keeps the final angle instead of jumping back. The pivot halves
     * use integer division, so a 301 px wide view gives 150.
     */
    private void spinWheel() {
        float pivotX = wheel.getWidth() / 2;
        float pivotY = wheel.getHeight() / 2;
        Animation animation = new RotateAnimation(0, getAngle(), pivotX, pivotY);
        animation.setDuration(3000);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearOutSlowInInterpolator());

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Brings back the button, now labelled with the prize, for the collect press.
                dialogButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        wheel.startAnimation(animation);

    }

    /**
     * Adds two full turns (720 degrees) to an offset for each amount from 1 to 10. The offsets are
     * all multiples of 36, giving ten stop positions, so 3 coins turns the wheel 720 + 144 = 864
     * degrees. Amount 6 adds a full 360 and, like any amount outside 1 to 10, stops at the
     * starting orientation.
     */
    private int getAngle() {
        int angle = 360 * 2;
        switch (countCoins) {
            case 1:
                angle += 216;
                break;
            case 2:
                angle += 324;
                break;
            case 3:
                angle += 144;
                break;
            case 4:
                angle += 252;
                break;
            case 5:
                angle += 72;
                break;
            case 6:
                angle += 360;
                break;
            case 7:
                angle += 36;
                break;
            case 8:
                angle += 180;
                break;
            case 9:
                angle += 288;
                break;
            case 10:
                angle += 108;
                break;
            default:
                break;
        }
        return angle;
    }
}
