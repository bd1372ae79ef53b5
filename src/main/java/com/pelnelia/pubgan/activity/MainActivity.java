/*
 * Builds the main screen: a toolbar balance label, a three-page pager tied to tabs, and a
 * navigation drawer whose items open dialogs or activities. On create it also connects Tapjoy and
 * starts the WelviTo SDK with a listener that credits finished rewarded videos. The balance label
 * sits in a static field so any class can refresh it.
 */
package com.pelnelia.pubgan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import co.welvito.ads.rtb.InterstitialAdEventListener;
import co.welvito.init.WelviTo;

import com.pelnelia.pubgan.Network;
import com.pelnelia.pubgan.R;
import com.pelnelia.pubgan.User;
import com.pelnelia.pubgan.activity.fragment.Fragment1;
import com.pelnelia.pubgan.activity.fragment.Fragment3;
import com.pelnelia.pubgan.activity.fragment.Fragment4;
import com.pelnelia.pubgan.activity.fragment.FragmentMenu1;
import com.pelnelia.pubgan.activity.fragment.FragmentMenu3;
import com.pelnelia.pubgan.activity.fragment.ParametersDialog;
import com.pelnelia.pubgan.helpers.TapjoyHelper;

/**
 * Main screen: the balance in the toolbar, the lotteries, earn and history tabs, and the drawer.
 */
public class MainActivity extends ActivityUpdatable implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Public and static so other classes can reach the Tapjoy connection made in onCreate; it is
     * replaced each time the activity is created.
     */
    public static TapjoyHelper tapjoyHelper;

    /**
     * Set in onCreate and read by changeTextViewBalance; null until the first onCreate, which
     * makes the refresh a no-op.
     */
    private static TextView balanceTextView;

    private DrawerLayout drawer;

    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        balanceTextView = findViewById(R.id.balance);
        changeTextViewBalance();

        ViewPager viewPager = findViewById(R.id.viewpager);
        // With three pages, a limit of 2 keeps all of them alive, so switching tabs does not
        // recreate a fragment.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Tab titles by position; its length sets the page count, so adding a page means
            // adding a title here and a case in getItem.
            private final int[] titles = {R.string.tab_lotteries, R.string.tab_earn, R.string.tab_history};

            @Override
            public Fragment getItem(int position) {
                if (position == 0) return new Fragment1();
                if (position == 1) return new Fragment3();
                return new Fragment4();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        // A referer can be set only once.
        if (!User.REFERER.equals("")) {
            navigationView.getMenu().removeItem(R.id.set_referer);
        }
        navigationView.setNavigationItemSelectedListener(this);

        tapjoyHelper = new TapjoyHelper(this);
        tapjoyHelper.connectToTapjoy();
        // Only the rewarded-video callback acts; the other SDK events are received and ignored.
        WelviTo.init(this, new InterstitialAdEventListener() {
            @Override
            public void onAdLoadSuccess(int providerId) {
            }

            @Override
            public void onAdLoadFailure(String error) {
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onAdShowFailed() {
            }

            /**
             * A watched video is credited as the Tapjoy video is: the server first, then the
             * shown balance.
             */
            @Override
            public void onAdRewardComplete() {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // watchAd blocks on the network, hence the worker thread; false asks the
                        // server to credit, and any answer but true, including a failed request,
                        // leaves the balance unchanged.
                        if (Network.watchAd(User.ID, false)) {
                            User.BALANCE++;
                            // Calling this off the UI thread works because it posts the text
                            // update to the view.
                            changeTextViewBalance();
                        }
                    }
                });
                thread.start();
            }
        });

        // User.PRIZE is a string from the registration answer, so only the exact text true shows
        // the dialog.
        if (User.PRIZE.equals("true")) {
            showDialogDailyReward();
        }
    }

    /**
     * Static so other classes can refresh the balance, from any thread. It does nothing before
     * the view exists.
     */
    public static void changeTextViewBalance() {
        // Copied into a local so the posted Runnable keeps the same view even if a new onCreate
        // replaces the field.
        final TextView textView = balanceTextView;
        if (textView != null) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    // The cast to int drops any fraction, for example 12.75 shows as 12 DC.
                    textView.setText(String.format("%d DC", (int) User.BALANCE));
                }
            });
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_trade_url:
                new FragmentMenu1().show(getSupportFragmentManager(), "trade_url");
                break;
            case R.id.menu_inventory:
                startActivity(new Intent(this, InventoryActivity.class));
                break;
            case R.id.set_referer:
                new FragmentMenu3().show(getSupportFragmentManager(), "set_referer", navigationView);
                break;
            case R.id.menu_parameters:
                ParametersDialog parametersDialog = new ParametersDialog();
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.menu_item10), getString(R.string.menu_item10));
                parametersDialog.setArguments(bundle);
                parametersDialog.show(getSupportFragmentManager(), "parameters");
                break;
            case R.id.menu_rules:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("page", "rules"));
                break;
            case R.id.menu_privacy_policy:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("page", "privacy_policy"));
                break;
        }
        // Every selection, including an unknown item id, closes the drawer and returns true to
        // mark the item handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onResume() {
        // When the static user data is missing, for example after the process was restarted,
        // resignIn is called before the rest of the resume work.
        if (!User.isFullData()) resignIn();
        super.onResume();
        // Refreshes on every return to the screen so a balance changed in another activity is
        // shown.
        changeTextViewBalance();
        WelviTo.onResume(this);
    }

    @Override
    protected void onPause() {
        WelviTo.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        WelviTo.onDestroy(this);
        super.onDestroy();
    }
}
