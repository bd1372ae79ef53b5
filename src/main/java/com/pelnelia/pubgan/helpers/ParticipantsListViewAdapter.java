/*
 * Binds each Participant of a Thing to a recycled row that shows a photo, name and win chance, and
 * highlights the winner. The photo is loaded through Picasso from the participant's link, or the
 * placeholder drawable is used when the link is "undef". The winner row is found by comparing each
 * participant's id with ThingActivity.getWinnerId().
 */
package com.pelnelia.pubgan.helpers;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.activity.ThingActivity;
import com.pelnelia.pubgan.participant.Participant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ParticipantsListViewAdapter extends ArrayAdapter<Participant> {

    private Context context;
    /**
     * Provides the chance_of_win string and the winner id that decides which row is highlighted.
     */
    private ThingActivity activity;

    private static class ViewHolder{

        ImageView photo;
        TextView name;
        TextView chance;
        RelativeLayout relativeLayout;
    }

    public ParticipantsListViewAdapter(ArrayList<Participant> data, Context context, ThingActivity activity) {
        super(context, R.layout.list_item_participants, data);
        this.context = context;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Participant participant = getItem(position);
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_item_participants, parent, false);
            viewHolder.photo = convertView.findViewById(R.id.photo);
            viewHolder.name = convertView.findViewById(R.id.name);
            viewHolder.chance = convertView.findViewById(R.id.chance);
            viewHolder.relativeLayout = convertView.findViewById(R.id.participant_background);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        String chance = participant.getChance();

        viewHolder.name.setText(participant.getName());
        // A chance of "40" shows as the chance_of_win string, a space, then "40%".
        viewHolder.chance.setText(activity.getResources().getString(R.string.chance_of_win) + " " + chance + "%");

        // "undef" marks a participant with no photo; both branches give the image view a new
        // Picasso request, so a recycled row never keeps its old photo.
        if (!participant.getPhotoLink().equals("undef")){

            Picasso.with(context)
                    .load(participant.getPhotoLink())
                    .into(viewHolder.photo);

        } else{

            Picasso.with(context)
                    .load(R.drawable.user_placeholder)
                    .into(viewHolder.photo);

        }

        // Every row gets a background on every bind, and the transparent case clears the orange
        // left on a recycled row by an earlier winner. getWinnerId() must not be null, or equals
        // throws.
        if (activity.getWinnerId().equals(participant.getId())){
            viewHolder.relativeLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.colorOrange));
        } else{
            viewHolder.relativeLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.transparent));
        }

        return convertView;
    }
}
