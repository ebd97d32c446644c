/*
 * Runs a JavaScript string in a WebView and returns its result to Java synchronously. eval stores
 * the script and a lock object under a new numeric id, then loads a javascript: URL. That URL
 * fetches the script back through getScript, evaluates it, and passes the result to
 * processScriptResponse, or to error if it throws. Either callback records the outcome under the
 * id and wakes the waiting eval, which waits at most DEFAULT_TIMEOUT ms, reads the outcome and
 * removes every entry for the id. mLock guards all four maps so the callbacks and eval's cleanup
 * never interleave.
 */
package com.sylavia.xwifi.mcdonalds.web;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SimpleJSInterface {

    private static final long DEFAULT_TIMEOUT = 4000L;
    private WebView mWebView;
    private Object mLock = new Object();
    private AtomicInteger mAutoIncrementScriptId = new AtomicInteger(0);
    private Map<String, String> mScripts = new ConcurrentHashMap<String, String>();
    private Map<String, String> mResponses = new ConcurrentHashMap<String, String>();
    private Map<String, String> mErrors = new ConcurrentHashMap<String, String>();
    private Map<String, Object> mSyncObjects = new ConcurrentHashMap<String, Object>();
    private static final String TAG = SimpleJSInterface.class.getSimpleName();

    public SimpleJSInterface(WebView webview) {
        mWebView = webview;
        mWebView.addJavascriptInterface(this, "sjsi");
    }

    @JavascriptInterface
    public void error(String message, String key) {
        Object obj;
        synchronized (mLock) {
            obj = mSyncObjects.get(key);
            if (obj == null) {
                return;
            }

            mErrors.put(key, message);
        }

        synchronized (obj) {
            obj.notifyAll();
        }
    }

    public String eval(String jScript)
            throws Exception {
        String response;
        Object obj;

        String scriptId;
        synchronized (mLock) {
            scriptId = String.valueOf(mAutoIncrementScriptId.incrementAndGet());
            obj = new Object();
            mSyncObjects.put(scriptId, obj);
            mScripts.put(scriptId, jScript);
        }

        // obj's monitor is held from before loadUrl until wait releases it, so a callback cannot
        // notify before eval starts waiting and the wakeup is never lost.
        synchronized (obj) {
            StringBuilder sb = new StringBuilder();
            // For id 5 the URL is
            // javascript:sjsi.processScriptResponse(eval(String(sjsi.getScript(5))),5).
            sb.append("javascript:").append("sjsi.processScriptResponse(").append("eval(").append("String(").append("sjsi.getScript(").append(scriptId).append(")))")
                    .append(",").append(scriptId).append(")");
            mWebView.loadUrl(sb.toString());

            try {

                obj.wait(DEFAULT_TIMEOUT);
            } catch (InterruptedException ie) {
                throw new RuntimeException(ie);
            }
        }

        synchronized (mLock) {
            // Checked first, so a script that threw is reported as an exception even if a response
            // was also recorded.
            if (mErrors.containsKey(scriptId)) {
                String errMsg = mErrors.remove(scriptId);
                mSyncObjects.remove(scriptId);
                throw new Exception("Error during script execution. Script was: " + mScripts.remove(scriptId) + ". Error message was: " + errMsg);
            }
            response = null;
            if (mResponses.containsKey(scriptId)) {
                response = mResponses.remove(scriptId);
            }

            mScripts.remove(scriptId);
            mSyncObjects.remove(scriptId);
            mResponses.remove(scriptId);
            mErrors.remove(scriptId);

            // A null response means nothing was recorded before the wait ended.
            if (response == null) {
                throw new Exception("Script execution didn't return within timeout period of " + DEFAULT_TIMEOUT + ".");
            }
        }
        return response;
    }

    @JavascriptInterface
    public String getScript(String scriptKey) {
        synchronized (mLock) {
            String script = mScripts.get(scriptKey);
            String retValue = "";
            if (script != null) {
                // Wraps the script so a thrown exception reports its message through error under
                // the same key. An unknown key yields an empty string, which evaluates to
                // undefined.
                retValue = "try{" + script + "}catch(e){sjsi.error(e.message," + scriptKey + ")}";
            }
            return retValue;
        }
    }

    @JavascriptInterface
    public void processScriptResponse(String response, String scriptKey) {
        Object sync;
        synchronized (mLock) {
            sync = mSyncObjects.get(scriptKey);
            // The same late-arrival case as in error: the response is dropped once eval has
            // cleaned up.
            if (sync == null) {
                return;
            }
            mResponses.put(scriptKey, response);
        }

        synchronized (sync) {
            sync.notifyAll();
        }

    }

}
