/*
 * Runs on the worker Looper and turns each numbered message into a call on XWifiMgr, on McdApp, or
 * on a helper. Senders pass data through obj, arg1 or Bundle keys, and each case reads only what
 * its sender sets. Because a Handler runs one message at a time in queue order, XWifiMgr's handle
 * methods are never called concurrently from here. The three sendMessage overloads are what
 * McdApp's send methods call to fill those fields.
 */
package com.sylavia.xwifi.mcdonalds;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sylavia.xwifi.mcdonalds.core.XWifiMgr;
import com.sylavia.xwifi.mcdonalds.exception.XWifiException;
import com.sylavia.xwifi.mcdonalds.util.LogFileAppender;
import com.sylavia.xwifi.mcdonalds.util.PageRecorder;
import com.sylavia.xwifi.mcdonalds.util.SMSHelper;
import com.sylavia.xwifi.mcdonalds.util.Settings;

import java.io.File;

public class MessageHandler extends Handler implements Contract {
    private Context mContext;
    private XWifiMgr mXWifiMgr;

    public MessageHandler(Context ctx, Looper looper) {
        super(looper);

        mContext = ctx;
        // Gets XWifiMgr from getInstance, passing this handler so that XWifiMgr is tied to it.
        mXWifiMgr = XWifiMgr.getInstance(mContext, this);
    }

    @Override
    public void handleMessage(Message msg) {
        // getData creates an empty Bundle when none was set, so missing keys read as null or 0
        // instead of failing.
        Bundle args = msg.getData();

        McdApp app = McdApp.get();

        switch(msg.what) {
        // Message 10 is the first one McdApp.onCreate queues.
        case 10:
            mXWifiMgr.handleCheckoutJs();
            break;
        case 11:
            mXWifiMgr.handleActivityOnResume();
            break;
        case 50:
            // The wifi state is carried in arg1, not in obj.
            final int wifiState = msg.arg1;
            mXWifiMgr.handleWifiStateChanged(wifiState);
            break;
        case 80:
            // Read with the WifiManager extra keys, so the Bundle must carry them under those
            // names.
            final NetworkInfo networkInfo = args.getParcelable(WifiManager.EXTRA_NETWORK_INFO);
            final String bssid = args.getString(WifiManager.EXTRA_BSSID);
            final WifiInfo wifiInfo = args.getParcelable(WifiManager.EXTRA_WIFI_INFO);

            mXWifiMgr.handleNetworkStateChanged(networkInfo, wifiInfo, bssid);
            break;
        case 60:
            mXWifiMgr.handleScanComplete();
            break;
        case 63:
            final ScanResult foundHotspot = (ScanResult) msg.obj;
            WifiConfiguration foundConfiguration = null;

            if (args != null) {
                foundConfiguration = (WifiConfiguration) args.get("MSG_KEY_WIFICONFIGURATION");
            }

            // A found hotspot only updates the screen; XWifiMgr is not called for it.
            app.onFoundMcdHotspot(foundHotspot, foundConfiguration);
            break;
        case 62:
            final ScanResult mcdHotspot = (ScanResult) msg.obj;
            WifiConfiguration wifiConfiguration = null;

            if (args != null) {
                wifiConfiguration = (WifiConfiguration) args.get("MSG_KEY_WIFICONFIGURATION");
            }

            // McdApp only posts to the main thread, so XWifiMgr's connect handling can start
            // before the screen shows it.
            app.onConnectToMcdHotspot(mcdHotspot, wifiConfiguration);
            mXWifiMgr.handleConnectToMcdHotspot(mcdHotspot, wifiConfiguration);
            break;
        case 400:
            final XWifiException ex = (XWifiException) msg.obj;
            mXWifiMgr.handleException(ex);
            break;
        case 100:
            final String html = args.getString("MSG_KEY_HTML");
            final String url = args.getString("MSG_KEY_URL");
            final int seq = args.getInt("MSG_KEY_SEQUENCE");
            // A page is saved only when both URL and HTML are present; a missing sequence reads as
            // 0.
            if (url != null && html != null) {
                // getDir creates the "pages" directory if it does not exist.
                final File htmlDir = mContext.getDir("pages", Context.MODE_MULTI_PROCESS);
                PageRecorder.getInstance().logHtml(htmlDir, url, html, seq);
            }
            break;
        case 130:
            final String countdownTimeStr = (String)msg.obj;
            mXWifiMgr.handleScriptDone(countdownTimeStr);
            break;
        case 110:
            final String content = args.getString("MSG_KEY_SMS_CONTENT");
            final String destForCMCC = args.getString("MSG_KEY_SMS_DEST_FOR_CMCC");
            final String destForOther = args.getString("MSG_KEY_SMS_DEST_FOR_OTHER");
            
            // The number is read again from "mcd.cfg" rather than taken from McdApp.getNumber.
            final String mobileNumber = new Settings(mContext, "mcd.cfg").getString("MOBILE_NUMBER", null);
            // SMSHelper chooses between the two destinations using the saved number and the
            // operator.
            final String dest = SMSHelper.getSMSDest(mobileNumber, app.getMobileOperator(), destForCMCC, destForOther);
            SMSHelper.sendSMS(mContext, dest, content);
            break;
        case 120:
            final int resultCode = msg.arg1;
            mXWifiMgr.handleSMSSent(resultCode);
            break;
        case 600:
            mXWifiMgr.handleNotifyConnected();
            break;
        case 40:
            mXWifiMgr.handleNetworkTrafficFlowing();
            break;
        case 55:
            mXWifiMgr.handleRetry();
            break;
        case 20:
            WifiInfo connectedWifiInfo = (WifiInfo) msg.obj;
            mXWifiMgr.handleCaptivePortalCheck(connectedWifiInfo);
            break;
        case 700:
            // The notify flag arrives in arg1.
            int notify = msg.arg1;
            mXWifiMgr.handleUpgradeCheck(notify);
            break;
        case 500:
            final String errDesc = args.getString("MSG_KEY_ERR_DESC");
            // The exception comes in obj and its description in the Bundle, so both must be set by
            // the sender.
            mXWifiMgr.handleExceptionReport((XWifiException) msg.obj, errDesc);
            break;
        case 501:
            mXWifiMgr.handleResetWifi();
            break;
        case 30:
            mXWifiMgr.handleStartWebInteractivity();
            break;
        case 31:
            mXWifiMgr.handleRequestExpireTsCookie();
            break;
        case 10000:
            LogFileAppender log = LogFileAppender.getInstance(mContext);
            // obj must be a String, or the cast throws.
            log.log((String)msg.obj);
            break;
        }
    }

    public void sendMessage(int what, Object obj) {
        // obtainMessage takes a Message from the pool with its target set to this handler.
        Message msg = obtainMessage(what);
        msg.obj = obj;
        sendMessage(msg);
    }

    public void sendMessage(int what, Object obj, int arg1, int arg2) {
        Message msg = obtainMessage(what);
        msg.obj = obj;

        msg.arg1 = arg1;
        msg.arg2 = arg2;

        sendMessage(msg);
    }

    public void sendMessage(int what, Object obj, Bundle data) {
        Message msg = obtainMessage(what);
        msg.obj = obj;
        // setData replaces any Bundle; passing null leaves getData to create an empty one later.
        msg.setData(data);

        sendMessage(msg);
    }

    public XWifiMgr getXWifiMgr() {
        return mXWifiMgr;
    }
}
