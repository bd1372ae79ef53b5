/*
 * Builds the earning screen from a fixed set of Order entries in an Orders collection and shows
 * them in a list. The list is reloaded on a worker thread at start and on each pull-to-refresh.
 * The static adapter and handler let other code ask for the list to be redrawn on the thread the
 * handler is bound to.
 */
package com.pelnelia.pubgan.activity.fragment;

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
import com.pelnelia.pubgan.User;
import com.pelnelia.pubgan.helpers.EarnListViewAdapter;
import com.pelnelia.pubgan.order.Order;
import com.pelnelia.pubgan.order.Orders;

public class Fragment3 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public static EarnListViewAdapter adapterOrders;
    Orders orders;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_earning, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        ListView listViewIAP = view.findViewById(R.id.list);
        ListView listViewEarn = view.findViewById(R.id.list2);
        createIAP(listViewIAP);
        createEarn(listViewEarn);
    }

    private void createIAP(ListView listView) {
    }

    private void createEarn(ListView listView) {
        orders = new Orders(getContext(), getActivity());
        orders.addOrderToEnd(new Order());
        // Four entries are always added. This one needs both PENT and SNG equal to 1 and the one
        // below needs only SNG, so the list holds 4, 5 or 6 entries; PENT 0 with SNG 1 gives 5.
        if (User.PENT == 1&&User.SNG==1){
            orders.addOrderToEnd(new Order());
        }
        orders.addOrderToEnd(new Order());
        orders.addOrderToEnd(new Order());
        orders.addOrderToEnd(new Order());
        if (User.SNG==1)
            orders.addOrderToEnd(new Order());
        // Starts the load before the adapter exists; the adapter is attached right after.
        onRefresh();
        adapterOrders = new EarnListViewAdapter(orders, getActivity().getApplicationContext(), getActivity());
        listView.setAdapter(adapterOrders);
    }

    @Override
    public void onRefresh() {
        // Only a successful load turns the indicator off; if load throws, the trace is printed and
        // the indicator stays on.
        mSwipeRefreshLayout.setRefreshing(true);
        AppUtils.getBalance(getActivity());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    orders.load();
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

    /**
     * Handler() with no looper binds to the thread that initializes the class. adapterOrders must
     * already be set when a message is handled, since it is not null-checked here.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adapterOrders.notifyDataSetChanged();
        }
    };
}
