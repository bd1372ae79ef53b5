/*
 * Fetches a thing's participants from the server on a background thread and fills this list with
 * them. The constructor starts that thread, so the list is empty when the constructor returns and
 * fills in later. The server reply is a JSON array of participant arrays with a total count as its
 * last element. Each participant is added through a runnable posted to the UI thread, and a final
 * posted runnable updates ThingActivity's count text and signals its handler. When the thing is
 * complete, the winner is moved to the front.
 */
package com.pelnelia.pubgan.participant;

import android.app.Activity;

import com.pelnelia.pubgan.AppUtils;
import com.pelnelia.pubgan.Network;
import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.User;
import com.pelnelia.pubgan.activity.ThingActivity;

import java.util.ArrayList;

public class Participants extends ArrayList<Participant> {

    private Activity activity;
    private String thingId;
    private String winnerId;
    /**
     * Total reported by the server, not the number of entries added; stays 0 if parsing fails
     * before it is read.
     */
    private int size;

    String thingStatus;


    public Participants(String thingId, String winnerId, String thingStatus, Activity activity) {
        this.thingStatus = thingStatus;
        this.winnerId = winnerId;
        this.thingId = thingId;
        this.activity = activity;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
        thread.start();
    }

    public void load() {
        // Runs on the calling thread, while the adds below run later on the UI thread.
        this.clear();
        String result = Network.getParticipants(thingId, User.ID);
        try {
            ArrayList<String> participants = AppUtils.jsonStringToArray(result);
            // The last array element is the count, so the loop stops one short; ["[…]","[…]","7"]
            // adds two participants and shows 7.
            size = Integer.parseInt(participants.get(participants.size() -1));
            for (int i = 0; i < participants.size() - 1; i++) {
                String participantString = participants.get(i);
                ArrayList<String> participant = AppUtils.jsonStringToArray(participantString);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Inner array order is id, name, photo link, chance.
                        Participant newParticipant = new Participant(participant.get(0), participant.get(1), participant.get(2), participant.get(3));
                        // The winner goes to index 0 only once the thing's status is "complete";
                        // everyone else is appended in reply order.
                        if (newParticipant.getId().equals(winnerId) && thingStatus.equals("complete")) {
                            add(0, newParticipant);
                        } else {
                            add(newParticipant);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Any parse error ends the loop early, but the count update below still runs, using
            // whatever size holds.
            ex.printStackTrace();
        }
        // Posted from a background thread after all the add runnables, so it runs after them and
        // the handler sees the full list.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ThingActivity.participantsText.setText(String.format(activity.getString(R.string.participants), size));
                ThingActivity.handler.sendEmptyMessage(0);
            }
        });
    }
}
