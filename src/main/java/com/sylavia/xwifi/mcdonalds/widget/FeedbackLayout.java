/*
 * Full-screen page holding a WebView with a progress spinner layered over it in a RelativeLayout.
 * loadWebView starts a URL and installs a client that keeps every link inside this WebView, adds a
 * HEAD query value to one reply-list URL, and shows the spinner in place of the page while each
 * page loads. onKeyDown steps back through the WebView's history before letting the back key
 * through.
 */
package com.sylavia.xwifi.mcdonalds.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sylavia.xwifi.mcdonalds.McdApp;

public class FeedbackLayout extends RelativeLayout {

    private WebView                mWeb;
    private ImageView            mLoading;
    private ProgressBar            mBar;
    private Context                mContext;

    public FeedbackLayout(Context context) {
        super(context);
        this.mContext = context;

        // The WebView is added first so the spinner layer, added later, is drawn above it in the
        // RelativeLayout.
        initWeb();
        initLoading();
    }

    private void initWeb() {
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.mWeb = new WebView(mContext);
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.setLayoutParams(webParams);
        mWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        addView(mWeb);
    }

    private void initLoading() {
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout loadingLayout = new RelativeLayout(mContext);
        loadingLayout.setLayoutParams(loadingLayoutParams);
        // The loading layer fills the parent, and this gravity is what centres the spinner inside
        // it.
        loadingLayout.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.mBar = new ProgressBar(mContext);
        mBar.setLayoutParams(barParams);
        loadingLayout.addView(mBar);

        addView(loadingLayout);
    }

    public void loadWebView(String url) {
        mWeb.loadUrl(url);
        // Each call installs a new client, replacing the one from any earlier call.
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only this exact URL gets "?HEAD=" plus McdApp's head value; a URL with a query
                // or a trailing slash loads unchanged. Returning true after loading the URL here
                // keeps every navigation inside this view.
                if (!"http://apps.d.cn/replylist".equals(url)) {
                    view.loadUrl(url);
                } else {
                    url = url + "?HEAD=" + McdApp.get().getHeadValue();
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The page is hidden and the spinner shown until onPageFinished reverses both.
                mWeb.setVisibility(View.GONE);
                mBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mWeb.setVisibility(View.VISIBLE);
                mBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Back is handled here only while the WebView has history; otherwise the key goes to
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWeb.canGoBack()) {
            mWeb.goBack();
            result = true;

        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
