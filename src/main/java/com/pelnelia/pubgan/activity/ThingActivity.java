/*
 * Shows a single lottery item, chosen by the "thingId" intent extra, with its name, time, bet
 * type, image, a rarity-coloured bet button, the user's balance and a participants list. onCreate
 * sets up the window and toolbar and then calls onRefresh. onRefresh fetches the item on a
 * background thread and, on the UI thread, calls update(), which fills the views through
 * setThingContent. The balance view, participants text, list adapter, list view and handler are
 * static, so other code can refresh them without holding this activity. changeData copies the
 * loaded item into the adapters of Fragment1 and Fragment4.
 */
package com.pelnelia.pubgan.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnelia.pubgan.AppUtils;
import com.pelnelia.pubgan.Network;
import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.User;
import com.pelnelia.pubgan.activity.fragment.Fragment1;
import com.pelnelia.pubgan.activity.fragment.Fragment4;
import com.pelnelia.pubgan.helpers.ParticipantsListViewAdapter;
import com.pelnelia.pubgan.participant.Participants;
import com.pelnelia.pubgan.services.NotificationMan;
import com.pelnelia.pubgan.thing.Thing;
import com.pelnelia.pubgan.thing.ThingButtonListener;
import com.squareup.picasso.Picasso;

public class ThingActivity extends ActivityUpdatable implements SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Set on each setThingContent call, where it is reset to a count of 0.
     */
    static public TextView participantsText;

    /**
     * Static so changeTextViewBalance can be called without an instance. It stays null until the
     * first setThingContent, and changeTextViewBalance checks for that.
     */
    public static TextView balanceTextView;

    private static ParticipantsListViewAdapter adapter;

    static private ListView listView;

    /**
     * The message content is ignored: any message redraws the participants list. Messages that
     * arrive before the first setThingContent do nothing, because adapter is still null then.
     */
    @SuppressLint("HandlerLeak")
    static public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
            }
        }
    };

    /**
     * Lets the anonymous Runnables in onRefresh reach the activity.
     */
    ThingActivity activity = this;

    Thing thing;

    String thingId;

    /**
     * Empty until an item with a status other than "active" has loaded, so getWinnerId returns ""
     * before that.
     */
    String winnerId = "";

    public String getWinnerId() {
        return winnerId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lets the layout extend under the status bar, and from Lollipop on makes the status bar
        // transparent, before the activity's content is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thing);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Used both in the toolbar title and as the key for the fetch in onRefresh.
        thingId = getIntent().getStringExtra("thingId");
        mSwipeRefreshLayout = findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.lottery) + " #" + thingId);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThingActivity.this.finish();
            }
        });
        // Starts the first load. setThingContent needs thing, so the views are filled only after
        // the fetch returns.
        onRefresh();
    }

    /**
     * Needs a non-null thing and must run on the UI thread; update() calls it from the
     * runOnUiThread block in onRefresh.
     */
    private void setThingContent() {
        TextView txtName = findViewById(R.id.name_thing);
        TextView txtTime = findViewById(R.id.time);
        TextView typeBet = findViewById(R.id.type_bet);
        TextView typeBetText = findViewById(R.id.type_bet_text);
        participantsText = findViewById(R.id.participants);
        ImageView imgThing = findViewById(R.id.img_thing);
        ImageView imgType = findViewById(R.id.bet_type_img);
        Button buttonBet = findViewById(R.id.buttonBet);
        balanceTextView = findViewById(R.id.balance);
        // Called right after balanceTextView is assigned, so the balance shows at once rather than
        // only on the next onResume.
        changeTextViewBalance();
        txtName.setText(getThingText(thing.getName(), thing.getHero(), thing.getRarity()));
        txtTime.setText(thing.getTime(getBaseContext()));
        typeBet.setText(getTypeBetText(thing.getTypeBet(), true));
        typeBetText.setText(getTypeBetText(thing.getTypeBet(), false));
        imgType.setImageResource(getTypeImage(thing.getTypeBet()));
        // For an "active" item the bet button is shown, labelled and given a listener. Any other
        // status hides the button and records the winner id.
        if(thing.getStatus().equals("active")) {
            buttonBet.setVisibility(View.VISIBLE);
            buttonBet.setText(getButtonText(thing));
            buttonBet.setOnClickListener(new ThingButtonListener(buttonBet, thing, User.ID, activity));
        } else {
            buttonBet.setVisibility(View.GONE);
            winnerId = thing.getWinnerId();
        }

        // This relies on the button background being a StateListDrawable whose child at index 1 is
        // a GradientDrawable. It draws a 4 px border in the rarity color on this button's own copy.
        StateListDrawable drawable = (StateListDrawable) buttonBet.getBackground().mutate();
        DrawableContainer.DrawableContainerState drawableState = (DrawableContainer.DrawableContainerState) drawable.getConstantState();
        GradientDrawable gradientDrawableUnChecked = (GradientDrawable) drawableState.getChildren()[1];
        gradientDrawableUnChecked.setStroke(4, getColorToRarity(thing.getRarity()));
        // Shows the placeholder while the image loads, then scales the image to 1080 by 720 and
        // centre-crops it.
        Picasso.with(this).load(thing.getImageLink()).placeholder(R.drawable.place_holder).resize(1080, 720).centerCrop().into(imgThing);

        listView = findViewById(R.id.list);

        // A new adapter replaces the static one on every refresh, so the handler redraws this
        // latest list.
        Participants participants = new Participants(thing.getId(), thing.getWinnerId(), thing.getStatus(), this);
        participantsText.setText(String.format(getString(R.string.participants), 0));

        adapter = new ParticipantsListViewAdapter(participants, getApplicationContext(), this);
        listView.setAdapter(adapter);
    }

    private Spannable getThingText(String name, String hero, String rarity) {
        return new SpannableString(name);
    }

    /**
     * Any rarity not listed keeps the colorCommon fallback; for example, "Rare" gives colorRare. A
     * null rarity throws, because a switch on a null String throws a NullPointerException.
     */
    private int getColorToRarity(String rarity) {
        int color = ContextCompat.getColor(this, R.color.colorCommon);
        switch (rarity) {
            case "Common":
                color = ContextCompat.getColor(this, R.color.colorCommon);
                break;
            case "Uncommon":
                color = ContextCompat.getColor(this, R.color.colorUncommon);
                break;
            case "Rare":
                color = ContextCompat.getColor(this, R.color.colorRare);
                break;
            case "Mythical":
                color = ContextCompat.getColor(this, R.color.colorMythical);
                break;
            case "Legendary":
                color = ContextCompat.getColor(this, R.color.colorLegendary);
                break;
            case "Immortal":
                color = ContextCompat.getColor(this, R.color.colorImmortal);
                break;
            case "Arcana":
                color = ContextCompat.getColor(this, R.color.colorArcana);
                break;
            case "Ancient":
                color = ContextCompat.getColor(this, R.color.colorAncient);
                break;
        }
        return color;
    }

    private Spannable getButtonText(Thing thing) {
        // The span covers the cost plus " DC". For cost "50" it ends at 2 + 3 = 5, so "50 DC"
        // (characters 0 to 4) is orange and the chance text keeps its default colour.
        String text = thing.getCost() + " DC   " + getResources().getString(R.string.chance_of_win) + " " + thing.getChance() + '%';
        Spannable spanText = new SpannableString(text);
        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorOrange)), 0, thing.getCost().length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    /**
     * Maps bet type "1" to "5" onto its string, type "5" sharing the strings of "2". The flag picks
     * the heading string or the description string. Any other value returns an empty string.
     */
    private String getTypeBetText(String number, boolean title) {
        String typeBetText = "";
        if(title) {
            switch (number) {
                case "1":
                    typeBetText = getResources().getString(R.string.type_bet1);
                    break;
                case "2":
                    typeBetText = getResources().getString(R.string.type_bet2);
                    break;
                case "3":
                    typeBetText = getResources().getString(R.string.type_bet3);
                    break;
                case "4":
                    typeBetText = getResources().getString(R.string.type_bet4);
                    break;
                case "5":
                    typeBetText = getResources().getString(R.string.type_bet2);
                    break;
            }
        } else {
            switch (number) {
                case "1":
                    typeBetText = getResources().getString(R.string.type_bet_text1);
                    break;
                case "2":
                    typeBetText = getResources().getString(R.string.type_bet_text2);
                    break;
                case "3":
                    typeBetText = getResources().getString(R.string.type_bet_text3);
                    break;
                case "4":
                    typeBetText = getResources().getString(R.string.type_bet_text4);
                    break;
                case "5":
                    typeBetText = getResources().getString(R.string.type_bet_text2);
                    break;
            }
        }
        return typeBetText;
    }

    /**
     * Every case sets image again, so the initial value is never returned. An unknown type returns
     * 0, which is not a drawable resource.
     */
    private int getTypeImage(String betType) {
        int image = R.drawable.bet_type2;
        switch (betType) {
            case "1":
                image = R.drawable.bet_type1;
                break;
            case "2":
                image = R.drawable.bet_type2;
                break;
            case "3":
                image = R.drawable.bet_type3;
                break;
            case "4":
                image = R.drawable.bet_type4;
                break;
            case "5":
                image = R.drawable.bet_type2;
                break;
            default:
                image = 0;
                break;
        }
        return image;
    }

    /**
     * Casts User.BALANCE to int before formatting, so a fractional balance such as 12.9 shows as
     * "12 DC".
     */
    public static void changeTextViewBalance() {
        if (balanceTextView != null) {
            balanceTextView.setText(String.format("%d DC", (int) User.BALANCE));
        }
    }

    @Override
    protected void onResume() {
        // Signs in again when the user data is incomplete, then refreshes the balance after the
        // superclass has resumed.
        if (!User.isFullData()) resignIn();
        super.onResume();
        changeTextViewBalance();
    }

    @Override
    public void update() {
        // Runs the superclass's update first and then rebuilds this screen from the current thing.
        super.update();
        setThingContent();
    }

    /**
     * Pushes the latest thing into each fragment list that has been created, so those lists match
     * this screen.
     */
    public void changeData() {
        if (Fragment1.adapter != null) changeAdapterData(Fragment1.adapter, thing);
        if (Fragment4.adapter != null) changeAdapterData(Fragment4.adapter, thing);
    }

    /**
     * Scans in order and replaces only the first item with the same id, at the same index. If no
     * id matches, the adapter is unchanged.
     */
    public void changeAdapterData(ArrayAdapter<Thing> adapter, Thing thing) {
        for (int index = 0; index < adapter.getCount(); index++) {
            Thing t = adapter.getItem(index);
            if (thing.getId().equals(t.getId())) {
                adapter.remove(t);
                adapter.insert(thing, index);
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is shown here and cleared on the UI thread once the item has loaded or failed
        // to load.
        mSwipeRefreshLayout.setRefreshing(true);
        // Requests the balance at the same time as the item fetch.
        AppUtils.getBalance(this);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Assigned on the worker thread and read only in the UI-thread Runnable that
                    // follows.
                    thing = Network.getThing(thingId, User.ID);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            update();
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
                } catch (Exception ex) {
                    // On failure thing keeps its previous value, so the screen is not rebuilt; the
                    // user sees only a toast.
                    ex.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                            NotificationMan.makeToast(activity, getResources().getString(R.string.something_wrong));
                        }
                    });
                }
            }
        });
        thread.start();
    }
}
