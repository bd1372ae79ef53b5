/*
 * Shows the signed-in user's inventory in a list with pull-to-refresh. onCreate builds a Things
 * source for "inventory", starts a background load and binds a list adapter to the same Things
 * object. The static handler lets other code refresh the list: any message makes the current
 * adapter re-read its data. onResume starts a re-sign-in whenever the User data is incomplete.
 */
package com.pelnelia.pubgan.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.User;
import com.pelnelia.pubgan.helpers.InventoryListViewAdapter;
import com.pelnelia.pubgan.thing.Things;

public class InventoryActivity extends ActivityUpdatable
        implements SwipeRefreshLayout.OnRefreshListener{

    private AppCompatActivity activity = this;
    /**
     * Static so the static handler can reach it. Each onCreate replaces it with the newest
     * screen's adapter.
     */
    public static InventoryListViewAdapter adapter;
    @SuppressLint("HandlerLeak")
    public static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the layout draws behind a transparent status bar on the
        // versions that support it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.menu_item3));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ListView listView = findViewById(R.id.list);
        mSwipeRefreshLayout = findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        things = new Things(this, this, "inventory");
        // Starts loading before the adapter exists. Because the adapter wraps this same things
        // object, the loaded items show once it is notified.
        onRefresh();
        adapter = new InventoryListViewAdapter(things, getApplicationContext(), this);
        listView.setAdapter(adapter);
    }

    SwipeRefreshLayout mSwipeRefreshLayout;
    Things things;

    @Override
    protected void onResume() {
        // The result arrives in the base class's onActivityResult under REQUEST_CODE_RESIGN_IN,
        // which keeps this screen open on success.
        if(!User.isFullData())  resignIn();
        super.onResume();
    }

    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        // Loads off the main thread, then clears the spinner on the UI thread once load returns
        // without throwing.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    things.load();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Lets callers that only know the base type reload this list.
     */
    public void update() {
        onRefresh();
    }
}
