/*
 * Shows the web page named by the intent's "url" extra in a full-screen FeedbackLayout.
 */
package com.sylavia.xwifi.mcdonalds.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.sylavia.xwifi.mcdonalds.widget.FeedbackLayout;

/**
 * Shows the page given as the intent's "url" extra, such as feedback and help.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FeedbackLayout layout = new FeedbackLayout(this);
        setContentView(layout);
        layout.loadWebView(getIntent().getStringExtra("url"));
    }
}
