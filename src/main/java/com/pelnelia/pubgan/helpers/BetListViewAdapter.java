/*
 * Binds each Thing to a list row showing its name, time, bet-type icon, a bet button with cost and
 * win chance, a shadow background and a Picasso-loaded image. getView reuses rows through a
 * ViewHolder stored in the view's tag and then rebinds every field. Helper methods turn the rarity
 * string into the button's stroke colour, the bet type into an icon, and the cost and chance into
 * partly coloured button text. Tapping the image opens ThingActivity with the thing's id; tapping
 * the button goes to ThingButtonListener with User.ID and the activity.
 */
package com.pelnelia.pubgan.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.User;
import com.pelnelia.pubgan.activity.ThingActivity;
import com.pelnelia.pubgan.thing.Thing;
import com.pelnelia.pubgan.thing.ThingButtonListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BetListViewAdapter extends ArrayAdapter<Thing> {

    private Context context;
    /**
     * Needed to start ThingActivity and passed to ThingButtonListener; context is used for
     * resources and colours.
     */
    private FragmentActivity activity;

    public BetListViewAdapter(ArrayList<Thing> data, Context context, FragmentActivity activity) {
        super(context, R.layout.list_item_bet, data);
        this.context = context;
        this.activity = activity;
    }

    /**
     * Matching is exact and case-sensitive; any string not listed falls back to colorCommon, and a
     * null rarity throws NullPointerException from the String switch.
     */
    private int getColorToRarity(String rare) {
        int color;
        switch (rare) {
            case "Common":
                color = ContextCompat.getColor(context, R.color.colorCommon);
                break;
            case "Uncommon":
                color = ContextCompat.getColor(context, R.color.colorUncommon);
                break;
            case "Rare":
                color = ContextCompat.getColor(context, R.color.colorRare);
                break;
            case "Mythical":
                color = ContextCompat.getColor(context, R.color.colorMythical);
                break;
            case "Legendary":
                color = ContextCompat.getColor(context, R.color.colorLegendary);
                break;
            case "Immortal":
                color = ContextCompat.getColor(context, R.color.colorImmortal);
                break;
            case "Arcana":
                color = ContextCompat.getColor(context, R.color.colorArcana);
                break;
            case "Ancient":
                color = ContextCompat.getColor(context, R.color.colorAncient);
                break;
            default:
                color = ContextCompat.getColor(context, R.color.colorCommon);
                break;
        }
        return  color;
    }

    /**
     * Holds the row's child views, found once at inflation, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView imgThing, imgType;
        TextView txtName, txtTime;
        Button buttonBet;
        LinearLayout shadowLayout;
    }

    private Spannable getButtonText(Thing thing){
        // With cost "150" and chance 30 the text is "150 DC   " followed by the chance_of_win
        // string, a space and "30%".
        String text = thing.getCost() + " DC   " + context.getResources().getString(R.string.chance_of_win) + " " + thing.getChance() + "%";
        Spannable spanText = new SpannableString(text);
        // The span ends at cost length + 3, so for "150" it covers indices 0 to 6, "150 DC", in
        // orange and leaves the rest in the default colour.
        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorOrange)), 0, thing.getCost().length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    /**
     * Returns the name as a spannable with no spans; only the first argument is read.
     */
    private Spannable getThingText(String name, String hero, String rarity){
        return new SpannableString(name);
    }

    /**
     * Types "2" and "5" share bet_type2; any other value returns 0, and a null type throws
     * NullPointerException.
     */
    private int getTypeImage(String type){
        int image = 0;
        switch (type) {
            case "1":
                image = R.drawable.bet_type1;
                break;
            case "2":
                image = R.drawable.bet_type2;
                break;
            case "4":
                image = R.drawable.bet_type4;
                break;
            case "3":
                image = R.drawable.bet_type3;
                break;
            case "5":
                image = R.drawable.bet_type2;
                break;
        }
        return image;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final Thing thing = getItem(position);
        final ViewHolder viewHolder;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_item_bet, parent, false);

            viewHolder.imgThing = convertView.findViewById(R.id.img_thing);
            viewHolder.imgType = convertView.findViewById(R.id.bet_type);
            viewHolder.txtName = convertView.findViewById(R.id.name_thing);
            viewHolder.txtTime = convertView.findViewById(R.id.time);
            viewHolder.buttonBet = convertView.findViewById(R.id.buttonBet);
            viewHolder.shadowLayout = convertView.findViewById(R.id.shadow_layout);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field and listener is set again on each call, because a recycled view still holds
        // the previous row's values.
        viewHolder.txtName.setText(getThingText(thing.getName(), "", ""));
        viewHolder.txtTime.setText(thing.getTime(context));
        viewHolder.imgType.setImageResource(getTypeImage(thing.getTypeBet()));
        viewHolder.buttonBet.setText(getButtonText(thing));
        viewHolder.buttonBet.setOnClickListener(new ThingButtonListener(viewHolder.buttonBet, thing, User.ID, activity));
        viewHolder.imgThing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ThingActivity.class);
                intent.putExtra("thingId", thing.getId());
                activity.startActivity(intent);
            }
        });

        // A count such as "0" or "0.0" gives shadow_view and "12.5" gives shadow_view10;
        // non-numeric text throws NumberFormatException.
        if (Float.parseFloat(thing.getCountMoney()) != 0) {
            viewHolder.shadowLayout.setBackground(context.getResources().getDrawable(R.drawable.shadow_view10));
        } else {
            viewHolder.shadowLayout.setBackground(context.getResources().getDrawable(R.drawable.shadow_view));
        }

        // The button background must be a StateListDrawable whose child at index 1 is a
        // GradientDrawable, or the casts fail. That child gets a 4-pixel stroke in the rarity
        // colour; mutate() gives this button its own copy, so other rows keep theirs.
        StateListDrawable drawable = (StateListDrawable) viewHolder.buttonBet.getBackground().mutate();
        DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState)drawable.getConstantState();
        GradientDrawable gradientDrawableUnChecked = (GradientDrawable) dcs.getChildren()[1];
        gradientDrawableUnChecked.setStroke(4,getColorToRarity(thing.getRarity()));

        // Calling into() on a recycled ImageView makes Picasso cancel any earlier load for that
        // view; place_holder shows until the 1080x720 center-cropped image arrives.
        Picasso.with(context).load(thing.getImageLink())
                .placeholder(R.drawable.place_holder)
                .resize(1080, 720)
                .centerCrop()
                .into(viewHolder.imgThing);
        // Return the completed view to render on screen
        return convertView;
    }
}
