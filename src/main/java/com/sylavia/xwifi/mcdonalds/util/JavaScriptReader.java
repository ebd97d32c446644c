/*
 * Keeps the portal script in a file named auto.js in the app's files folder. checkoutHttpJS
 * downloads into that file through HttpUtils and logs whether the download worked and how long the
 * file is after it. getJavaScript reads the whole file back as UTF-8 text. Both go through one
 * process-wide instance, so later reads see the file that a download wrote.
 */
package com.sylavia.xwifi.mcdonalds.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The script that passes the hotspot's portal. It is fetched from the maker's server at start and
 * kept in a local file, so that the copy from an earlier start serves when the fetch fails.
 */
public class JavaScriptReader {
    private static final String SCRIPT_URL = "http://download.vendor.example/wifimc/auto.js";

    /**
     * Made on the first getInstance call and kept for the life of the process; Host.reset clears
     * it between tests.
     */
    private static JavaScriptReader sInstance;

    private final File mScriptFile;

    public static synchronized JavaScriptReader getInstance(Context ctx) {
        if (sInstance == null) {
            // The application context is kept rather than the caller's, so a static instance never
            // holds on to an activity passed in.
            sInstance = new JavaScriptReader(ctx.getApplicationContext());
        }
        return sInstance;
    }

    private JavaScriptReader(Context ctx) {
        mScriptFile = new File(ctx.getFilesDir(), "auto.js");
    }

    public static void checkoutHttpJS(Context ctx) {
        File file = getInstance(ctx).mScriptFile;
        boolean ok = HttpUtils.getInstance(ctx).download(SCRIPT_URL, file);
        // The log line holds the download result and the file's length after the attempt;
        // File.length gives 0 when no file exists.
        LogFileAppender.getInstance(ctx).log("EVENT_CHECKOUT_JS:" + ok + "|" + file.length());
    }

    /**
     * The script's text, or "" when none was fetched yet.
     */
    public String getJavaScript() {
        if (!mScriptFile.exists()) {
            return "";
        }
        try {
            InputStream in = new FileInputStream(mScriptFile);
            try {
                // The finally closes the stream even when reading or decoding throws. Any
                // IOException from opening, reading or closing gives "".
                return new String(HttpUtils.read(in), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
    }
}
