/*
 * Runs as the application object: it starts a background worker thread with its own Looper, builds
 * a MessageHandler on it, and then serves as the bridge between that worker and the screen.
 * Callers queue numbered messages through the send methods, and the worker handles them one at a
 * time. Results come back through the on and post methods, which post Runnables to a main-thread
 * Handler. Those Runnables forward only when the current activity is a HomeActivity. The same
 * worker handler also feeds the wifi broadcast receiver, and settings such as the mobile number
 * and expiry timestamp are read from "mcd.cfg".
 */
package com.sylavia.xwifi.mcdonalds;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sylavia.xwifi.mcdonalds.core.XWifiMgr;
import com.sylavia.xwifi.mcdonalds.exception.XWifiException;
import com.sylavia.xwifi.mcdonalds.receiver.StateChangeReceiver;
import com.sylavia.xwifi.mcdonalds.ui.HomeActivity;
import com.sylavia.xwifi.mcdonalds.util.CountdownTimer;
import com.sylavia.xwifi.mcdonalds.util.LogFileAppender;
import com.sylavia.xwifi.mcdonalds.util.Settings;
import com.dorrevik.android.base.app.BaseApp;
import com.dorrevik.android.base.data.Cache;
import com.dorrevik.android.base.data.extra.DbCursorParser;
import com.dorrevik.android.base.data.extra.JsonParser;

import java.util.List;

public class McdApp extends BaseApp {
    public static final boolean DEBUG = BuildConfig.DEBUG;
    /**
     * Set in onCreate, so get() returns null before the application has been created.
     */
    private static McdApp sInstance;

    private BroadcastReceiver mWifiStatusChangeReceiver;
    /**
     * Lets register and unregister each act once; unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private boolean mWifiStatusChangeReceiverRegisted = false;

    /**
     * Bound to the worker looper and null until onCreate, so the send methods can only be used
     * after onCreate.
     */
    private MessageHandler mAsyncMessageHandler;

    private Handler mHandler;
    /**
     * Written by the worker thread once its Looper is prepared, and polled by onCreate until it is
     * set.
     */
    private Looper mWorkerLooper;

    /**
     * Holds the one activity that status and hotspot callbacks are delivered to; the null check at
     * run time means callbacks are dropped while no HomeActivity is current.
     */
    private Activity mCurrentActivity; 

    @Override
    protected List<JsonParser> getJsonParsers() {
        return null;
    }

    @Override
    protected List<DbCursorParser> getDbCursorParsers() {
        return null;
    }

    @Override
    protected Cache newInstanceApiCache() {
        return null;
    }

    @Override
    protected Cache newInstanceBitmapCache() {
        return null;
    }

    @Override
    protected String getChannelId() {
        return getString(R.string.channel_id);
    }

    @Override
    protected String getKey() {
        return getString(R.string.app_key);
    }

    @Override
    protected void initNumber(TelephonyManager tm) {
        // A number saved under MOBILE_NUMBER wins, and the base lookup through TelephonyManager
        // runs only when nothing is saved.
        mNumber = new Settings(getApplicationContext(), "mcd.cfg").getString("MOBILE_NUMBER", null);
        if (mNumber == null) {
            super.initNumber(tm);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sInstance = this;

        new WorkerThread().start();
        // Created on the main thread, so every Runnable given to postRunnable runs on the main
        // thread.
        mHandler = new Handler();
        // wait until the worker thread has prepared its looper
        while (mWorkerLooper == null) {
            // wait(2) requires holding this object's monitor and returns after about 2 ms, so the
            // loop keeps re-checking the field until the worker sets it.
            synchronized (this) {
                try {
                    this.wait(2);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
        // Must follow the wait, because the handler needs the worker's Looper.
        mAsyncMessageHandler = new MessageHandler(this, mWorkerLooper);
        // Queued before anything else, so the worker's first job is message 10, which
        // MessageHandler passes to XWifiMgr.handleCheckoutJs.
        sendMessage(10, null);
        // Only constructed here; it starts receiving broadcasts once registerWifiStatusReceiver is
        // called.
        mWifiStatusChangeReceiver = new StateChangeReceiver(mAsyncMessageHandler);

        // Called for its side effect of creating the singleton with the application context.
        CountdownTimer.getInstance(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Stops the worker loop; messages still queued are not handled.
        mWorkerLooper.quit();

        LogFileAppender.getInstance(this).destory();
    }

    public static McdApp get() {
        return sInstance;
    }

    /**
     * Setting a new non-null activity finishes the previous one, whereas passing null just clears
     * the field without finishing anything.
     */
    public void setCurrentActivity(Activity act) {
        if (mCurrentActivity != null && act != null) {
            mCurrentActivity.finish();
        }
        mCurrentActivity = act;
    }

    /**
     * Calls the activity directly, so it must run on the main thread; postStatusText does the same
     * from any thread.
     */
    public void setStateText(final String msg) {
        if (mCurrentActivity instanceof HomeActivity) {
            ((HomeActivity) mCurrentActivity).appendStatusMsg(msg);
        }
    }

    public void postStatusText(final String msg) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (mCurrentActivity instanceof HomeActivity) {
                    ((HomeActivity) mCurrentActivity).appendStatusMsg(msg);
                }
            }
        };

        postRunnable(r);
    }

    public void showException(final XWifiException ex) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (mCurrentActivity instanceof HomeActivity) {
                    ((HomeActivity) mCurrentActivity).showException(ex);
                }
            }
        };

        postRunnable(r);
    }

    public void onFoundMcdHotspot(final ScanResult mcdHotspot, final WifiConfiguration wifiConfiguration) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (mCurrentActivity instanceof HomeActivity) {
                    ((HomeActivity) mCurrentActivity).onFoundMcdHotspot(mcdHotspot, wifiConfiguration);
                }
            }
        };

        postRunnable(r);
    }

    public void onConnectToMcdHotspot(final ScanResult mcdHotspot, final WifiConfiguration wifiConfiguration) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // A null hotspot is ignored, so the activity only hears about real connections.
                if (mcdHotspot != null) {
                    if (mCurrentActivity instanceof HomeActivity) {
                        ((HomeActivity) mCurrentActivity).onConnectToMcdHotspot(mcdHotspot, wifiConfiguration);
                    }
                }
            }
        };

        postRunnable(r);
    }

    public void onNetworkTrafficFlowing() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (mCurrentActivity instanceof HomeActivity) {
                    ((HomeActivity) mCurrentActivity).onNetworkTrafficFlowing();
                }         
            }
        };

        postRunnable(r);
    }

    /**
     * Forwards to HomeActivity.onEmptyExpireTimestampCookie.
     */
    public void onGetExpireTimestampCookie() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (mCurrentActivity instanceof HomeActivity) {
                    ((HomeActivity) mCurrentActivity).onEmptyExpireTimestampCookie();
                }
            }
        };

        postRunnable(r);
    }

    /**
     * The Runnable runs later on the main thread, so the activity checks inside each Runnable see
     * the activity current at that time, not when posting.
     */
    public void postRunnable(Runnable r) {
        mHandler.post(r);
    }
    

    public synchronized void registerWifiStatusReceiver() {
        if (!mWifiStatusChangeReceiverRegisted) {
            IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            // For ordered broadcasts, receivers with a higher priority are called earlier.
            filter.setPriority(999);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

            filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            registerReceiver(mWifiStatusChangeReceiver, filter);

            mWifiStatusChangeReceiverRegisted = true;
        }
    }

    public synchronized void unregisterWifiStatusReceiver() {
        if (mWifiStatusChangeReceiverRegisted) {
            unregisterReceiver(mWifiStatusChangeReceiver);
            mWifiStatusChangeReceiverRegisted = false;
        }
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public String getMobileOperator() {
        return mMobileOperator;
    }

    public String getIMEI() {
        return mIMEI;
    }

    public String getIMSI() {
        return mIMSI;
    }

    public void startWebInteractivity() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (mCurrentActivity instanceof HomeActivity) {
                    ((HomeActivity) mCurrentActivity).startWebInteractivity();
                }
            }
        };

        mHandler.post(r);
    }

    public void requestExpireTimestampCookie() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (mCurrentActivity instanceof HomeActivity) {
                    ((HomeActivity) mCurrentActivity).requestExpireTimestampCookie();
                }
            }
        };

        mHandler.post(r);
    }

    public void onSMSSent(final int result) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (mCurrentActivity instanceof HomeActivity) {
                    ((HomeActivity) mCurrentActivity).onSMSSent(result);
                }
            }
        };

        postRunnable(r);
    }

    /**
     * Each send method queues onto the worker, where MessageHandler.handleMessage handles messages
     * in order.
     */
    public void sendEmptyMessage(int what) {
        mAsyncMessageHandler.sendEmptyMessage(what);
    }

    public void sendMessage(int what, Object obj) {
        mAsyncMessageHandler.sendMessage(what, obj);
    }

    public void sendMessage(int what, Object obj, int arg1, int arg2) {
        mAsyncMessageHandler.sendMessage(what, obj, arg1, arg2);
    }

    public void sendMessage(int what, Object obj, Bundle data) {
        mAsyncMessageHandler.sendMessage(what, obj, data);
    }

    public XWifiMgr getXWifiMgr() {
        return mAsyncMessageHandler.getXWifiMgr();
    }

    public boolean isExpired() {
        Settings settings = new Settings(getApplicationContext(), "mcd.cfg");
        // If no value is stored, the default lies 30 minutes in the past, so the result is false.
        // For example, a stored value of now plus 10 minutes gives true.
        long expireTs = settings.getLong("CFG_COUNTDOWN_TIMES", System.currentTimeMillis() - 30*60*1000);
        return expireTs > System.currentTimeMillis();
    }

    
    private final class WorkerThread extends Thread {
        public WorkerThread() {
            super("Mcd WorkerThread");
        }

        public void run() {
            // prepare must come before myLooper; loop then blocks this thread until quit is
            // called.
            Looper.prepare();
            mWorkerLooper = Looper.myLooper();
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            Looper.loop();
        }
    }
}
