/*
 * Lists the active lotteries. A Things collection created with "active" is filled on a background
 * thread and shown through a BetListViewAdapter. A pull on the SwipeRefreshLayout, and the first
 * view creation, refresh the balance and reload the collection. The static adapter and handler let
 * code outside the fragment ask for a redraw of the list after its data has changed.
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
import com.pelnelia.pubgan.helpers.BetListViewAdapter;
import com.pelnelia.pubgan.thing.Things;

/**
 * Active lotteries tab.
 */
public class Fragment1 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Because this is static, every instance shares it, and each onViewCreated replaces it. The
     * handler therefore redraws only the most recently created list.
     */
    public static BetListViewAdapter adapter;
    Things things;
    ListView listView;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The null check covers messages that arrive before any view has built the adapter.
     */
    public static @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // A message's what and data are ignored. Any message just redraws the rows from whatever
        // the adapter's Things already hold.
        @Override
        public void handleMessage(Message msg) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lotteries, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.list);
        mSwipeRefreshLayout = view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Things must exist before onRefresh, because the refresh thread calls things.load() on
        // it.
        things = new Things(getContext(), getActivity(), "active");
        // The load starts before the adapter is set. The list first draws whatever things holds at
        // that moment and needs a notifyDataSetChanged, such as through the handler, to show rows
        // loaded later.
        onRefresh();
        adapter = new BetListViewAdapter(things, getActivity().getApplicationContext(), getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on before the work and turned off only after load() returns. If
        // load throws, the exception is only printed and the spinner is left on.
        mSwipeRefreshLayout.setRefreshing(true);
        // The balance is fetched on the main thread each time the list is refreshed, before the
        // background load starts.
        AppUtils.getBalance(getActivity());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    things.load();
                    // Views can only be changed on the UI thread, so the spinner is switched off
                    // through runOnUiThread. If the fragment is detached by then, getActivity() is
                    // null, and the resulting exception is caught and printed below.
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
