/*
 * Sets up the application's device data once, in onCreate, for the rest of the app to read. It
 * stores scale factors from the real display against a 480x800 design, the version code, and the
 * SIM operator, IMEI, IMSI and line number read from TelephonyManager. It then builds the encoded
 * head value from those and from the subclass's channel id and key. Subclasses supply the parsers,
 * caches, channel id and key through the abstract methods.
 */
package com.dorrevik.android.base.app;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dorrevik.android.base.data.Cache;
import com.dorrevik.android.base.data.extra.DbCursorParser;
import com.dorrevik.android.base.data.extra.JsonParser;

import java.util.List;

/**
 * Base application: reads the phone's identity once at start, scales sizes designed for a 480x800
 * screen to the real one, and keeps the head value that requests to the maker's server carry.
 */
public abstract class BaseApp extends Application {
    private static final float DESIGN_WIDTH = 480f;
    private static final float DESIGN_HEIGHT = 800f;

    protected String mNumber;
    protected int mVersionCode;
    protected String mMobileOperator;
    protected String mIMEI;
    protected String mIMSI;

    /**
     * The scale factors stay 1 until onCreate runs, so sizes asked for before then come back
     * unscaled.
     */
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mScaledDensity = 1f;
    private String mHeadValue;

    protected abstract List<JsonParser> getJsonParsers();

    protected abstract List<DbCursorParser> getDbCursorParsers();

    protected abstract Cache newInstanceApiCache();

    protected abstract Cache newInstanceBitmapCache();

    protected abstract String getChannelId();

    protected abstract String getKey();

    @Override
    public void onCreate() {
        super.onCreate();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // On a 720x1280 screen mScaleX is 720/480 = 1.5 and mScaleY is 1280/800 = 1.6.
        mScaleX = dm.widthPixels / DESIGN_WIDTH;
        mScaleY = dm.heightPixels / DESIGN_HEIGHT;
        mScaledDensity = dm.scaledDensity;

        try {
            // If the lookup throws, mVersionCode keeps its default of 0 and the head value carries
            // vc=0.
            mVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // the package is this application's own
        }

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        // An empty operator code is stored as null, which the head value then writes as an empty
        // op= field.
        mMobileOperator = TextUtils.isEmpty(operator) ? null : operator;
        mIMEI = tm.getDeviceId();
        mIMSI = tm.getSubscriberId();
        initNumber(tm);

        // This runs inside BaseApp.onCreate, so getChannelId and getKey must already work before a
        // subclass's own onCreate body runs after super.onCreate.
        rebuildHeaderValue();
    }

    /**
     * The phone's own line number, when the SIM carries one.
     */
    protected void initNumber(TelephonyManager tm) {
        mNumber = tm.getLine1Number();
    }

    public int getIntForScalX(int designPixels) {
        // Adding 0.5 before the cast rounds halves upward for positive sizes: with mScaleX 1.5, 33
        // design pixels give 49.5 + 0.5 = 50.
        return (int) (designPixels * mScaleX + 0.5f);
    }

    public int getIntForScalY(int designPixels) {
        return (int) (designPixels * mScaleY + 0.5f);
    }

    /**
     * A text size designed in pixels of the 480-wide screen, as the sp value that TextView.setTextSize takes.
     */
    public float getTextSize(int designPixels) {
        // On a 720-wide screen with scaledDensity 2, a 20 px design size gives 20 * 1.5 / 2 = 15
        // sp, which is drawn as 30 real pixels.
        return designPixels * mScaleX / mScaledDensity;
    }

    /**
     * Rebuilt whenever one of its parts changes, such as the number the user enters.
     */
    public void rebuildHeaderValue() {
        StringBuilder sb = new StringBuilder();
        sb.append("cid=").append(getChannelId())
                .append("&key=").append(getKey())
                .append("&vc=").append(mVersionCode)
                .append("&num=").append(valueOf(mNumber))
                .append("&imei=").append(valueOf(mIMEI))
                .append("&imsi=").append(valueOf(mIMSI))
                .append("&op=").append(valueOf(mMobileOperator));
        // Uri.encode also escapes the & and = separators, so the whole string travels as a single
        // query value.
        mHeadValue = Uri.encode(sb.toString());
    }

    public String getHeadValue() {
        return mHeadValue;
    }

    private static String valueOf(String s) {
        return s == null ? "" : s;
    }
}
