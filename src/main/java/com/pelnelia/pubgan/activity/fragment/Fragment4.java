/*
 * Shows a history list whose source a spinner picks: "activeHistory" at position 0 and "history"
 * otherwise. Each source is wrapped in a Things collection and shown through a
 * HistoryListViewAdapter. Choosing a different item, creating the view and pulling to refresh all
 * run onRefresh. That method reloads the current Things on a worker thread and clears the refresh
 * indicator on the UI thread. The static adapter and handler let other code request a redraw of
 * whichever adapter is current.
 */
package com.pelnelia.pubgan.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelnelia.pubgan.AppUtils;
import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.helpers.HistoryListViewAdapter;
import com.pelnelia.pubgan.thing.Things;
import com.jaredrummler.materialspinner.MaterialSpinner;

public class Fragment4 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public static HistoryListViewAdapter adapter;
    Things things;
    ListView listView;
    MaterialSpinner spinner;
    /**
     * Index of the source in use; new selections are compared with it, so picking the same item
     * does nothing.
     */
    int currentPosition = 0;
    SwipeRefreshLayout mSwipeRefreshLayout;

    public static @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The null check covers messages handled before any view has created an adapter.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.list);
        spinner = view.findViewById(R.id.spinner);
        spinner.setItems(getResources().getStringArray(R.array.sort_history));
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // A change replaces the source, starts its load and swaps in a new adapter, and
                // only then records the position.
                if (position != currentPosition) {
                    if (position == 0) {
                        things = new Things(getContext(), getActivity(), "activeHistory");
                    } else {
                        things = new Things(getContext(), getActivity(), "history");
                    }
                    // Runs before the adapter is created; onRefresh uses only the things field.
                    onRefresh();
                    adapter = new HistoryListViewAdapter(things, getActivity().getApplicationContext(), getActivity());
                    listView.setAdapter(adapter);
                    currentPosition = position;
                }
            }
        });
        mSwipeRefreshLayout = view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The source is chosen from currentPosition and the spinner is set to it below. It is 0 on
        // a new instance but keeps its value if only the view is recreated.
        if (currentPosition == 0) {
            things = new Things(getContext(), getActivity(), "activeHistory");
        } else {
            things = new Things(getContext(), getActivity(), "history");
        }
        spinner.setSelectedIndex(currentPosition);
        onRefresh();
        adapter = new HistoryListViewAdapter(things, getActivity().getApplicationContext(), getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Only a successful load clears the indicator; if load throws, the exception is printed
        // and the indicator stays on.
        mSwipeRefreshLayout.setRefreshing(true);
        AppUtils.getBalance(getActivity());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The things field is read when the thread runs, so if a new selection has
                    // replaced it by then, the newer source is the one loaded.
                    things.load();
                    getActivity().runOnUiThread(new Runnable() {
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
}
