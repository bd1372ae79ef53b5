/*
 * Opens a web page chosen by the "page" intent extra in a WebView with JavaScript enabled. The
 * same key sets the toolbar title, and the toolbar's navigation button closes the activity.
 */
package com.pelnelia.pubgan.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.pelnelia.pubgan.R;

public class WebViewActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lets the layout extend under the status bar, and from Lollipop on makes the status bar
        // transparent, as in the other activities.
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
        setContentView(R.layout.activity_webview);
        // getTitle and getLink switch on this value, so the extra must be present: a switch on a
        // null String throws a NullPointerException.
        String page = getIntent().getStringExtra("page");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getTitle(page));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });
        WebView mWebView = findViewById(R.id.webView);
        // Enabled before loadUrl so the page's scripts run on the first load.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(getLink(page));
    }

    /**
     * "rules" loads the user agreement, "privacy_policy" loads the privacy policy, and any other
     * key loads the site root.
     */
    private String getLink(String page) {
        String link;
        switch (page) {
            case "rules":
                link = "http://appsite.example/user-agreement.html";
                break;
            case "privacy_policy":
                link = "http://appsite.example/privacy-policy.html";
                break;
            default:
                link = "http://appsite.example/";
                break;
        }
        return link;
    }

    /**
     * Matches the keys in getLink. Any other key uses the site's root address itself as the title,
     * not a string resource.
     */
    private String getTitle(String page) {
        String title;
        switch (page) {
            case "rules":
                title = getResources().getString(R.string.rules);
                break;
            case "privacy_policy":
                title = getResources().getString(R.string.privacy_policy);
                break;
            default:
                title = "http://appsite.example/";
                break;
        }
        return title;
    }
}
