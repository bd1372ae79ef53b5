/*
 * Binds each Thing in a user's history list to a row view that the list recycles. getView inflates
 * a row only when none is passed in, caches its child views in a ViewHolder kept as the view's
 * tag, and then fills the name, time, bet-type icon and button text on every call. A Thing whose
 * status is "active" shows the bet button, with a stroke coloured by rarity, and the time block.
 * Any other status hides both and shows the winner's name, photo and win chance over an orange
 * bar. Tapping the item image opens ThingActivity for that Thing.
 */
package com.pelnelia.pubgan.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.User;
import com.pelnelia.pubgan.activity.ThingActivity;
import com.pelnelia.pubgan.thing.Thing;
import com.pelnelia.pubgan.thing.ThingButtonListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HistoryListViewAdapter extends ArrayAdapter<Thing> {

    /**
     * Used for colours, drawables and Picasso; the activity is handed to ThingButtonListener and
     * starts ThingActivity.
     */
    private Context context;
    private FragmentActivity activity;


    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated; the same
     * holder then serves every Thing the row later shows.
     */
    private static class ViewHolder{

        ImageView imgThing;
        ImageView imgType;
        TextView txtName;
        TextView txtTime;
        ImageView imgWinner;
        TextView txtWinner;
        TextView txtWinnerProbability;
        Button buttonBet;
        RelativeLayout bottomBar;
        RelativeLayout timeLayout;

    }

    public HistoryListViewAdapter(ArrayList<Thing> data, Context context, FragmentActivity activity) {
        super(context, R.layout.list_item_bet, data);
        this.context=context;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        final Thing thing = getItem(position);
        ViewHolder viewHolder;

        // No recycled row is available here, so a new one is inflated; passing parent with false
        // gives it the parent's layout params without attaching it, since the ListView adds the
        // returned view itself.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_item_user_history, parent, false);
            viewHolder.imgThing = convertView.findViewById(R.id.img_thing);
            viewHolder.imgType = convertView.findViewById(R.id.bet_type);
            viewHolder.txtName = convertView.findViewById(R.id.name_thing);
            viewHolder.txtTime = convertView.findViewById(R.id.time);
            viewHolder.imgWinner = convertView.findViewById(R.id.winner_photo);
            viewHolder.txtWinner = convertView.findViewById(R.id.winner_name);
            viewHolder.txtWinnerProbability = convertView.findViewById(R.id.winner_probability);
            viewHolder.buttonBet = convertView.findViewById(R.id.buttonBet);
            viewHolder.bottomBar = convertView.findViewById(R.id.bottom_bar);
            viewHolder.timeLayout = convertView.findViewById(R.id.time_layout);

            convertView.setTag(viewHolder);

        } else {

            // A recycled row still carries the holder set when it was inflated, so no lookups are
            // repeated.
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // These fields are set before the status branch, so they are refreshed for active and
        // finished Things alike.
        viewHolder.txtName.setText(getThingText(thing.getName(),thing.getHero(),thing.getRarity()));
        viewHolder.txtTime.setText(thing.getTime(context));
        viewHolder.imgType.setImageResource(getTypeImage(thing.getTypeBet()));

        viewHolder.buttonBet.setText(getButtonText(thing));

        // Rows are recycled, so each branch sets the visibility of every view the other branch
        // changes; leaving one out would show a stale button or winner block from an earlier
        // Thing. getStatus() must not be null, or equals throws.
        if (thing.getStatus().equals("active")){

            viewHolder.buttonBet.setVisibility(View.VISIBLE);
            viewHolder.timeLayout.setVisibility(View.VISIBLE);
            viewHolder.imgWinner.setVisibility(View.INVISIBLE);
            viewHolder.txtWinner.setVisibility(View.INVISIBLE);
            viewHolder.txtWinnerProbability.setVisibility(View.INVISIBLE);
            viewHolder.bottomBar.setBackground(ContextCompat.getDrawable(context,R.drawable.gradient_list_item_bar));

            // A new listener is set on each bind so that a recycled button acts on this row's
            // Thing and not on the one it showed before.
            viewHolder.buttonBet.setOnClickListener(new ThingButtonListener(viewHolder.buttonBet,thing,User.ID,activity));

            // This assumes the button background is a StateListDrawable whose child at index 1 is
            // a GradientDrawable. Any other background shape throws ClassCastException here.
            // mutate() gives this button its own copy, so other rows keep their stroke.
            StateListDrawable drawable = (StateListDrawable) viewHolder.buttonBet.getBackground().mutate();

            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) drawable.getConstantState();
            GradientDrawable gradientDrawableUnChecked = (GradientDrawable) drawableContainerState.getChildren()[1];

            // The stroke is 4 pixels wide; getColorToRarity falls back to the Common colour for an
            // unknown rarity string.
            gradientDrawableUnChecked.setStroke(4,getColorToRarity(thing.getRarity()));


        } else {

            // The chance is shown as given, followed by a percent sign, with no parsing or
            // rounding.
            String chance = thing.getChance();

            viewHolder.timeLayout.setVisibility(View.INVISIBLE);
            viewHolder.buttonBet.setVisibility(View.INVISIBLE);
            viewHolder.imgWinner.setVisibility(View.VISIBLE);
            viewHolder.txtWinner.setVisibility(View.VISIBLE);
            viewHolder.txtWinnerProbability.setVisibility(View.VISIBLE);
            viewHolder.bottomBar.setBackgroundColor(ContextCompat.getColor(context ,R.color.colorOrange));

            String winnerName = thing.getWinnerName();

            // Names longer than 13 characters keep their first 13 and gain "...":
            // "VeryLongPlayerName" becomes "VeryLongPlaye...", while a name of exactly 13
            // characters stays unchanged.
            if (winnerName.length() > 13){
                winnerName = winnerName.substring(0,13) + "...";
            }

            viewHolder.txtWinner.setText(winnerName);
            viewHolder.txtWinnerProbability.setText(activity.getResources().getString(R.string.winner_probability) + " " + chance + "%");

            // The string "undef" marks a winner with no photo. Routing the placeholder through
            // Picasso as well gives the image view a new request in both cases, which replaces any
            // load still pending from the row's earlier Thing.
            if (!thing.getWinnerPhotoURI().equals("undef")){

                Picasso.with(context)
                        .load(thing.getWinnerPhotoURI())
                        .into(viewHolder.imgWinner);

            } else{

                Picasso.with(context)
                        .load(R.drawable.user_placeholder)
                        .into(viewHolder.imgWinner);

            }



        }



        viewHolder.imgThing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // ThingActivity receives the Thing's id under the "thingId" extra; thing is final
                // so the listener captures it.
                Intent intent = new Intent(activity, ThingActivity.class);
                intent.putExtra("thingId",thing.getId());
                activity.startActivity(intent);



            }
        });

        // The image is scaled to 1080x720 and centre-cropped, and the place_holder drawable shows
        // until the load finishes.
        Picasso.with(context)
                .load(thing.getImageLink())
                .placeholder(R.drawable.place_holder)
                .resize(1080,720)
                .centerCrop()
                .into(viewHolder.imgThing);
        return convertView;
    }

    /**
     * Wraps the name in a SpannableString that carries no spans.
     */
    private Spannable getThingText(String name, String hero, String rarity){

        return new SpannableString(name);
    }

    /**
     * Starts with the Common colour, so any rarity string outside the eight cases gets that
     * colour; a null rarity throws in the string switch.
     */
    private int getColorToRarity(String rarity){

        int color = ContextCompat.getColor(context, R.color.colorCommon);

        switch (rarity){

            case "Common": {

                color = ContextCompat.getColor(context, R.color.colorCommon);
                break;
            }
            case "Uncommon": {
                color = ContextCompat.getColor(context, R.color.colorUncommon);
                break;

            }
            case "Rare": {
                color = ContextCompat.getColor(context, R.color.colorRare);
                break;

            }
            case "Mythical": {
                color = ContextCompat.getColor(context, R.color.colorMythical);
                break;

            }
            case "Legendary": {
                color = ContextCompat.getColor(context, R.color.colorLegendary);
                break;

            }
            case "Immortal": {
                color = ContextCompat.getColor(context, R.color.colorImmortal);
                break;

            }
            case "Arcana": {
                color = ContextCompat.getColor(context, R.color.colorArcana);
                break;

            }
            case "Ancient": {
                color = ContextCompat.getColor(context, R.color.colorAncient);
                break;

            }

        }

        return color;
    }

    private Spannable getButtonText(Thing thing){

        // With cost "150" and chance "12" this builds "150 DC   " followed by the chance_of_win
        // string, a space and "12%".
        String text = thing.getCost() + " DC" + "   " + context.getResources().getString(R.string.chance_of_win) + " " + thing.getChance() + "%";

        Spannable spanText = new SpannableString(text);

        // The span length is the cost length plus 3, which covers the space and "DC": for "150" it
        // colours characters 0 to 5, "150 DC", in orange and leaves the rest plain.
        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorOrange)),0,thing.getCost().length() + 3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanText;

    }

    /**
     * Maps "1" to bet_type1, both "2" and "5" to bet_type2, "3" to bet_type3 and "4" to bet_type4.
     * Every other string returns 0, so the starting value is never what is returned. A null type
     * throws in the switch.
     */
    private int getTypeImage(String type){

        int drawableRes = R.drawable.bet_type2;

        switch (type) {
            case "1": {

                drawableRes = R.drawable.bet_type1;
                break;

            }
            case "5":
            case "2": {

                drawableRes = R.drawable.bet_type2;
                break;
            }
            case "3": {

                drawableRes = R.drawable.bet_type3;
                break;
            }
            case "4": {

                drawableRes = R.drawable.bet_type4;
                break;

            }
            default: {

                drawableRes = 0;
                break;
            }

        }

        return drawableRes;

    }

}
