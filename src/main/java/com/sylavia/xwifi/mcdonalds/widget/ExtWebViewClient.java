/*
 * Passes the WebView's page-start and page-finish callbacks on to a single listener given at
 * construction. The base WebViewClient handles each callback first; every other callback keeps the
 * base behaviour.
 */
package com.sylavia.xwifi.mcdonalds.widget;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands page starts and finishes to a listener.
 */
public class ExtWebViewClient extends WebViewClient {

    public interface ExtWebViewClientListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);
    }

    /**
     * Both callbacks call it without a null check, so a null listener throws on the first page
     * event.
     */
    private final ExtWebViewClientListener mListener;

    public ExtWebViewClient(ExtWebViewClientListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mListener.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mListener.onPageFinished(view, url);
    }
}
