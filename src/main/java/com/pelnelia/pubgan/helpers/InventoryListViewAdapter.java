/*
 * Binds each Thing in the user's inventory to a recycled row that shows its image, its name and a
 * transfer status read from isTransfer(). The status string decides both the status text and
 * whether a transfer button appears: "true", "wait" and "failed" hide it, while "false",
 * "wrong_trade_url" and "inventory_trouble" show it with a white stroke. Pressing the button calls
 * Network.transferThing on a new thread and then runs the activity's update() on the UI thread.
 * For "false", a non-empty User.TRANSFER_CODE is checked first; without one, a FragmentMenu1
 * dialog opens instead.
 */
package com.pelnelia.pubgan.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelia.pubgan.Network;
import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.User;
import com.pelnelia.pubgan.activity.ActivityUpdatable;
import com.pelnelia.pubgan.activity.fragment.FragmentMenu1;
import com.pelnelia.pubgan.thing.Thing;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class InventoryListViewAdapter extends ArrayAdapter<Thing>{

    /**
     * Used for ContextCompat colours and Picasso loads.
     */
    private Context context;
    /**
     * Supplies resources, runOnUiThread, the support fragment manager for the dialog, and update()
     * after a transfer.
     */
    private ActivityUpdatable activity;

    /**
     * Caches the row's child views after the first inflate so that recycled rows skip
     * findViewById.
     */
    private static class ViewHolder{

        ImageView imgThing;
        TextView txtName;
        TextView txtTransfer;
        Button buttonTransfer;

    }

    public InventoryListViewAdapter(ArrayList<Thing> data, Context context, ActivityUpdatable activity) {
        super(context, R.layout.list_item_bet, data);
        this.context = context;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Thing thing = getItem(position);
        ViewHolder viewHolder;


        // Inflates list_item_inventory only when the list has no row to recycle; false leaves
        // attaching to the ListView.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_item_inventory, parent, false);
            viewHolder.imgThing = convertView.findViewById(R.id.img_thing);
            viewHolder.txtName = convertView.findViewById(R.id.name_thing);
            viewHolder.txtTransfer = convertView.findViewById(R.id.is_transfer);
            viewHolder.buttonTransfer = convertView.findViewById(R.id.button_transfer);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The name is set on every bind, so a recycled row never shows the previous Thing's name.
        viewHolder.txtName.setText(getThingText(thing.getName(),thing.getHero(),thing.getRarity()));

        // Each case sets both the status text and the button's visibility for a recycled row. A
        // value matching none of the six cases, such as "TRUE", leaves both as an earlier bind set
        // them, and a null value throws in the string switch.
        switch (thing.isTransfer()){

            case "true":

                viewHolder.txtTransfer.setText(activity.getResources().getString(R.string.transfer_true));
                viewHolder.buttonTransfer.setVisibility(View.GONE);
                break;

            case "false":

                viewHolder.txtTransfer.setText(activity.getResources().getString(R.string.transfer_false));
                viewHolder.buttonTransfer.setVisibility(View.VISIBLE);
                viewHolder.buttonTransfer.setText(activity.getResources().getString(R.string.transfer));
                // The listener is replaced on every bind so that it captures this row's Thing.
                viewHolder.buttonTransfer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // The transfer call runs on a new thread, so the click handler returns at
                        // once.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // An empty transfer code sends the user to the dialog instead of
                                // the network call.
                                if (!User.TRANSFER_CODE.equals("")){

                                    Network.transferThing(thing.getId(), User.ID);

                                    // Android views may only be touched on the UI thread, so
                                    // update() is posted back there after transferThing returns.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.update();
                                        }
                                    });

                                } else {

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            FragmentMenu1 fragmentMenu1 = new FragmentMenu1();
                                            // The dialog is shown under the tag "trade_url"
                                            // through the activity's support fragment manager.
                                            fragmentMenu1.show(activity.getSupportFragmentManager(),"trade_url");
                                        }
                                    });


                                }
                            }
                        });
                        thread.start();


                    }
                });

                // mutate() gives this button its own background state, so setting the stroke on
                // child 1 of the StateListDrawable leaves other rows' buttons unchanged. The cast
                // fails unless the background is a StateListDrawable whose child at index 1 is a
                // GradientDrawable.
                StateListDrawable drawableTransfIn = (StateListDrawable) viewHolder.buttonTransfer.getBackground().mutate();

                DrawableContainer.DrawableContainerState drawableTransfContainerStateIn = (DrawableContainer.DrawableContainerState) drawableTransfIn.getConstantState();
                GradientDrawable gradientDrawableTransfUnCheckedIn = (GradientDrawable) drawableTransfContainerStateIn.getChildren()[1];

                gradientDrawableTransfUnCheckedIn.setStroke(4,Color.WHITE);

                break;

            case "wrong_trade_url":

                // The whole message is coloured with colorAncient, from index 0 to the string's
                // length.
                Spannable spannableWrong  = new  SpannableString(activity.getResources().getString(R.string.transfer_wrong));
                spannableWrong.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorAncient)),0,spannableWrong.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.txtTransfer.setText(spannableWrong);
                viewHolder.buttonTransfer.setVisibility(View.VISIBLE);
                viewHolder.buttonTransfer.setText(activity.getResources().getString(R.string.transfer));
                viewHolder.buttonTransfer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // Unlike the "false" case, this path calls transferThing without
                                // checking User.TRANSFER_CODE.
                                Network.transferThing(thing.getId(), User.ID);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.update();
                                    }
                                });
                            }
                        });
                        thread.start();

                    }
                });

                // The same 4-pixel white stroke as the "false" case, applied to this button's
                // mutated background.
                StateListDrawable drawableTransfWrongUrl = (StateListDrawable) viewHolder.buttonTransfer.getBackground().mutate();

                DrawableContainer.DrawableContainerState drawableTransfWrongUrlContainerState = (DrawableContainer.DrawableContainerState) drawableTransfWrongUrl.getConstantState();
                GradientDrawable gradientTransfWrongUrl = (GradientDrawable) drawableTransfWrongUrlContainerState.getChildren()[1];

                gradientTransfWrongUrl.setStroke(4,Color.WHITE);

                break;

            case "wait":

                viewHolder.txtTransfer.setText(activity.getResources().getString(R.string.transfer_wait));
                // GONE takes the button out of the layout, while "wait" and "failed" show only
                // their text.
                viewHolder.buttonTransfer.setVisibility(View.GONE);
                break;

            case "failed":

                viewHolder.txtTransfer.setText(activity.getResources().getString(R.string.transfer_failed));
                viewHolder.buttonTransfer.setVisibility(View.GONE);
                break;

            case "inventory_trouble":

                // The text is coloured like the "wrong_trade_url" message, and the button beneath
                // it retries the transfer the same way.
                Spannable spannable  = new  SpannableString(activity.getResources().getString(R.string.inventory_trouble));
                spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorAncient)),0,spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.txtTransfer.setText(spannable);
                viewHolder.buttonTransfer.setVisibility(View.VISIBLE);
                viewHolder.buttonTransfer.setText(activity.getResources().getString(R.string.transfer));
                viewHolder.buttonTransfer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                Network.transferThing(thing.getId(), User.ID);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.update();
                                    }
                                });
                            }
                        });
                        thread.start();

                    }
                });

                // This uses the same mutate-and-stroke steps as the other cases that show the
                // button, with a 4-pixel white stroke.
                StateListDrawable drawable = (StateListDrawable) viewHolder.buttonTransfer.getBackground().mutate();

                DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) drawable.getConstantState();
                GradientDrawable gradientDrawableUnChecked = (GradientDrawable) drawableContainerState.getChildren()[1];

                gradientDrawableUnChecked.setStroke(4,Color.WHITE);

                break;

        }


        // This runs for every status, scaling to 1080x720 with a centre crop and showing
        // place_holder until the load ends.
        Picasso.with(context)
                .load(thing.getImageLink())
                .placeholder(R.drawable.place_holder)
                .resize(1080,720)
                .centerCrop()
                .into(viewHolder.imgThing);
        return convertView;
    }

    /**
     * Returns the name as a SpannableString with no spans.
     */
    private Spannable getThingText(String name, String hero, String rarity){

        return new SpannableString(name);
    }

    /**
     * Maps the eight rarity names to their colours, falling back to the Common colour for any
     * other string; a null rarity throws in the switch.
     */
    private int getColorToRarity(String rarity){

        int color = ContextCompat.getColor(context,R.color.colorCommon);

        switch (rarity){

            case "Common": {

                color = ContextCompat.getColor(context,R.color.colorCommon);
                break;
            }
            case "Uncommon": {
                color = ContextCompat.getColor(context,R.color.colorUncommon);
                break;

            }
            case "Rare": {
                color = ContextCompat.getColor(context,R.color.colorRare);
                break;

            }
            case "Mythical": {
                color = ContextCompat.getColor(context,R.color.colorMythical);
                break;

            }
            case "Legendary": {
                color = ContextCompat.getColor(context,R.color.colorLegendary);
                break;

            }
            case "Immortal": {
                color = ContextCompat.getColor(context,R.color.colorImmortal);
                break;

            }
            case "Arcana": {
                color = ContextCompat.getColor(context,R.color.colorArcana);
                break;

            }
            case "Ancient": {
                color = ContextCompat.getColor(context,R.color.colorAncient);
                break;

            }

        }

        return color;
    }
}
