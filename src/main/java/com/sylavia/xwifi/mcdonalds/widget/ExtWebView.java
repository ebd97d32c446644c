/*
 * A WebView that drives a portal login page by page. It enables JavaScript, clears its cache on
 * creation and installs an ExtWebViewClient whose callbacks report to McdApp. On each page start
 * it enforces a limit of 50 handled pages, records the URL prefix of the first page ending in
 * landing.aspx and counts visits to such pages. On each page finish it reads the live HTML through
 * SimpleJSInterface, injects a script that is loaded on a background thread, and sends the HTML,
 * URL and next step number as message 100. setSMSSent passes SMS results back to the page.
 */
package com.sylavia.xwifi.mcdonalds.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sylavia.xwifi.mcdonalds.McdApp;
import com.sylavia.xwifi.mcdonalds.R;
import com.sylavia.xwifi.mcdonalds.exception.XWifiException;
import com.sylavia.xwifi.mcdonalds.util.JavaScriptReader;
import com.sylavia.xwifi.mcdonalds.web.JavaBridge;
import com.sylavia.xwifi.mcdonalds.web.SimpleJSInterface;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class ExtWebView extends WebView {

    private JavaBridge                mJavaBridge;
    private SimpleJSInterface        mSimpleJSInterface;
    private ExtWebViewClient        mWebViewClient;

    /**
     * mSequence counts page finishes that were handled. mArriveLandingAspxTimes counts page starts
     * on landing.aspx. Both are atomic counters.
     */
    private AtomicInteger            mSequence;
    private AtomicInteger            mArriveLandingAspxTimes;
    /**
     * Static, so the prefix recorded by the first instance that reaches landing.aspx is shared by
     * every instance and is never replaced afterwards.
     */
    private static String            mUrlPrefix;

    private static final String        TAG                    = ExtWebView.class.getSimpleName();
    /**
     * Matches the start of a meta refresh tag whose delay is one digit, for example <meta
     * http-equiv="refresh" content="0; URL=. A two-digit delay does not match.
     */
    private static Pattern            META_REFRESH        = Pattern.compile("<meta\\s+http-equiv=[\"']refresh[\"']\\s+content=[\"']\\d;\\s*URL=", Pattern.CASE_INSENSITIVE);

    public ExtWebView(Context context) {
        super(context);
        init();
    }

    public ExtWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ExtWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        mSequence               = new AtomicInteger(0);
        mArriveLandingAspxTimes = new AtomicInteger(0);

        final WebSettings settings = getSettings();
        settings.setSavePassword(false);
        settings.setJavaScriptEnabled(true);
        
        mSimpleJSInterface = new SimpleJSInterface(this);
        
        mJavaBridge = new JavaBridge(this);

        this.clearCache(true);
        
        mWebViewClient = new ExtWebViewClient(new ExtWebViewClient.ExtWebViewClientListener() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // mSequence grows only in onPageFinished. Once it passes 50, the next page start
                // resets it to 0, stops loading, posts message 400 with a timeout exception and
                // skips the remaining steps.
                if (mSequence.get() > 50) {
                    mSequence.set(0);
                    stopLoading();
                    McdApp.get().sendMessage(400, new XWifiException(XWifiException.Err.WEB_INTERACTIVITY_TIMEOUT, getContext().getString(R.string.err_web_interactivity_timeout)));
                    return;
                }

                McdApp app = McdApp.get();
                if (url != null && url.toLowerCase().endsWith("landing.aspx")) {
                    if (mUrlPrefix == null) {
                        mUrlPrefix = url.substring(0, url.lastIndexOf('/') + 1);
                    }

                    mArriveLandingAspxTimes.incrementAndGet();
                    // Message 20 carries the visit count in both of its int arguments.
                    app.sendMessage(20, null, mArriveLandingAspxTimes.get(), mArriveLandingAspxTimes.get());
                }

                // The status text shows the count before onPageFinished increments it, so the
                // first page shows 0.
                String msg = getContext().getString(R.string.msg_start_auto_form_workflow_seq, String.valueOf(mSequence.get()));
                app.setStateText(msg);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Reads the live DOM rather than the downloaded source, so markup added by scripts
                // is included. getStringValue returns null when the read fails, and isEmpty below
                // catches that.
                String source = getStringValue("document.getElementsByTagName('html')[0].innerHTML");
                String html = "<html><!-- JAVA onPageFinished EVENT SOURCE -->" + source + "</html>";
                // Pages whose source could not be read, and pages with a meta refresh of a
                // single-digit delay, are skipped entirely: no script, no message and no sequence
                // step, since the page is about to navigate away.
                if (TextUtils.isEmpty(source) || META_REFRESH.matcher(html).find()) {
                    return;
                }

                includeAutoLoginJavaScript();

                Bundle bundle = new Bundle();
                bundle.putString("MSG_KEY_HTML",     html);
                bundle.putString("MSG_KEY_URL",      url);
                // The value is incremented before it is sent, so the first handled page carries
                // sequence 1.
                bundle.putInt("MSG_KEY_SEQUENCE",  mSequence.incrementAndGet());

                McdApp.get().sendMessage(100, null, bundle);
            }
        });

        setWebViewClient(mWebViewClient);
    }

    public void loadTimesupUrl() {
        // If no landing.aspx page has been seen yet, a fixed captive-portal check URL is loaded
        // instead.
        loadUrl(mUrlPrefix != null ? mUrlPrefix + "landing.aspx" : "http://captive.example/wifimc/captivePortalCheck");
    }

    /**
     * Swallows any exception from eval and returns null, so callers must treat null as "could not
     * read".
     */
    String getStringValue(String strjs) {
        String str = null;
        try {
            str = mSimpleJSInterface.eval(strjs);
        } catch (Exception e) {
        }
        return str;
    }
    
    /**
     * 用于发送短信后，通知网页短信发送结果
     * @param sendOk 发送结果码
     */
    public void setSMSSent(int sendOk) {
        try{ 
            // Calls the page's onMsgSent with the string "true" only for Activity.RESULT_OK, and
            // "false" for any other code. Failures are ignored.
            mSimpleJSInterface.eval("onMsgSent(" + (sendOk == Activity.RESULT_OK ? "\"true\"" : "\"false\"") + ")");
        } catch(Exception e) {}
    }

    void execJavaScript(String script) throws Exception {
        mSimpleJSInterface.eval(script);
    }

    void includeAutoLoginJavaScript() {
        // A new thread is started on every handled page finish, and each one reads the script
        // again before posting the eval.
        new Thread() {
            @Override
            public void run() {
                final String script = JavaScriptReader.getInstance(getContext()).getJavaScript();

                //文件读取会卡UI，策略是先读取，再到UI线程插入
                McdApp.get().postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            execJavaScript(script);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }.start();
    }
}
