/*
 * Runs the connection workflow for the hotspot whose SSID is MCD_HOTSPOT_SSID. It turns Wi-Fi on,
 * scans, reuses or creates a saved network configuration and connects under a timeout, then moves
 * on to captive-portal checking, the scripted web step and tracking of the session expiry
 * countdown. Outside callers drive it through the handle* methods, and it reports progress by
 * posting numbered messages to mAsyncMessageHandler and status text to McdApp. A single mState,
 * written under mLock, records the current step so that handlers can ignore events from a failed
 * or reset run. One shared Alarm enforces the connect and web-step timeouts.
 */
package com.sylavia.xwifi.mcdonalds.core;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sylavia.xwifi.mcdonalds.Contract;
import com.sylavia.xwifi.mcdonalds.McdApp;
import com.sylavia.xwifi.mcdonalds.MessageHandler;
import com.sylavia.xwifi.mcdonalds.R;
import com.sylavia.xwifi.mcdonalds.core.data.XWifiState;
import com.sylavia.xwifi.mcdonalds.exception.XWifiException;
import com.sylavia.xwifi.mcdonalds.receiver.DownloadCompleteReceiver;
import com.sylavia.xwifi.mcdonalds.service.MusicService;
import com.sylavia.xwifi.mcdonalds.util.CaptivePortalChecker;
import com.sylavia.xwifi.mcdonalds.util.CompressUtils;
import com.sylavia.xwifi.mcdonalds.util.CountdownTimer;
import com.sylavia.xwifi.mcdonalds.util.HttpUtils;
import com.sylavia.xwifi.mcdonalds.util.JavaScriptReader;
import com.sylavia.xwifi.mcdonalds.util.LogFileAppender;
import com.sylavia.xwifi.mcdonalds.util.NotificationUtils;
import com.dorrevik.android.base.util.Alarm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * A process-wide singleton that holds the system WifiManager. It also manages saved-network
 * priorities, upgrade downloads and error reports with zipped logs.
 */
@SuppressWarnings("unused")
public class XWifiMgr implements Contract {
    /**
     * Upper bound for the priority this code assigns. When max+1 would exceed it,
     * connectToConfiguredNetwork first renumbers every saved priority to 0..n-1 with
     * shiftPriorityAndSave.
     */
    private static final int MAX_PRIORITY = 99998;

    /**
     * Maximum number of saved open networks to keep. It is read once at construction, and
     * connectToNewNetwork uses it to prune the oldest open configurations.
     */
    private int mNumOpenNetworksKept;
    private WifiManager mWifiManager;
    private Context mContext;
    private MessageHandler mAsyncMessageHandler;
    private Lock mLock;
    /**
     * Current workflow step. Writes always take mLock, and getState reads under the lock. Being
     * volatile lets handleScanComplete do its quick early check without locking.
     */
    private volatile XWifiState mState;
    /**
     * A single alarm shared by the connect timeout and the web-interaction timeout, so at most one
     * of them runs at a time.
     */
    private Alarm mTimeoutTimer;
    /**
     * Set while an upgrade download receiver is registered. handleUpgradeCheck checks it so that
     * it never registers a second receiver.
     */
    private BroadcastReceiver mUpgradePkgDownloadCompletedReceiver;

    private static XWifiMgr instance;
    public static final ConfigurationSecurities CONFIG_SEC =
            ConfigurationSecurities.newInstance();

    public static final String MCD_HOTSPOT_SSID = "McDonald's";
    /**
     * Passed as the password when a new configuration is created for the hotspot.
     */
    static final String SSID_PWD = null;
    /**
     * Day/month/year with 24-hour time. parseCookieExpireTimestamp uses it for expiry strings that
     * are not plain digits.
     */
    public static final SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /**
     * Synchronized so that concurrent first calls create only one instance. The context and
     * handler from the first call are kept, and arguments on later calls are ignored.
     */
    public static synchronized XWifiMgr getInstance(Context ctx, MessageHandler asyncMessageHandler) {
        if (instance == null) {
            instance = new XWifiMgr(ctx, asyncMessageHandler);
        }
        return instance;
    }

    private XWifiMgr(Context context, MessageHandler asyncMessageHandler) {
        mContext = context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mAsyncMessageHandler = asyncMessageHandler;
        mLock = new ReentrantLock();
        mState = XWifiState.NONE;
        // Falls back to 10 when the secure setting is absent.
        mNumOpenNetworksKept = Settings.Secure.getInt(mContext.getContentResolver(),
                Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
    }

    public void handleCheckoutJs() {
        JavaScriptReader.checkoutHttpJS(mContext);
    }

    /**
     * If the device is already associated with the hotspot, the scan is skipped: the state is
     * marked CONNECTED and message 20 is sent with the live connection info. Otherwise the
     * receiver is registered, then Wi-Fi is either switched on (the scan then starts from the
     * ENABLED event in handleWifiStateChanged) or, if it is already on, a scan starts only from
     * NONE or a failed state. This keeps a resume during an active connect from restarting it.
     */
    public void handleActivityOnResume() {
        if (hasUsingMcDonaldsHotspot()) {
            mLock.lock();
            try {
                mState = XWifiState.CONNECTED;
            } finally {
                mLock.unlock();
            }
            McdApp.get().sendMessage(20,
                    mWifiManager.getConnectionInfo());
        } else {
            McdApp.get().registerWifiStatusReceiver();
            if (!mWifiManager.isWifiEnabled()) {
                mWifiManager.setWifiEnabled(true);
            } else {
                XWifiState state = getState();
                if (XWifiState.NONE == state
                        || XWifiState.CONNECT_FAILED == state
                        || XWifiState.WEB_FAILED == state) {
                    handleStartScan();
                }
            }
        }
    }

    /**
     * Retry just reruns the resume path. Because of that, it rescans only when the state is NONE
     * or one of the failure states.
     */
    public void handleRetry() {
        handleActivityOnResume();
    }

    /**
     * Maps the Wi-Fi state to a status string and reacts under the lock. id stays 0 for states
     * that are not listed, so no text is posted for them.
     */
    public void handleWifiStateChanged(final int wifiState) {
        McdApp mcdApp = McdApp.get();
        int id = 0;
        mLock.lock();
        try {
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLING:
                    id = R.string.msg_wifi_enabling;
                    break;

                case WifiManager.WIFI_STATE_ENABLED:
                    id = R.string.msg_wifi_enabled;
                    // A scan starts automatically on ENABLED except during a reset or after a
                    // failure. Failure states wait for an explicit retry.
                    if (mState != XWifiState.RESET_WIFI
                            && mState != XWifiState.CONNECT_FAILED
                            && mState != XWifiState.WEB_FAILED) {
                        handleStartScan();
                    }
                    break;

                case WifiManager.WIFI_STATE_DISABLING:
                    id = R.string.msg_wifi_disabling;
                    break;

                case WifiManager.WIFI_STATE_DISABLED:
                    id = R.string.msg_wifi_disabled;
                    // During a reset, the DISABLED event that handleResetWifi caused turns Wi-Fi
                    // back on. Any other disable is treated as the user's action: the state goes
                    // back to NONE, listening stops and USER_DISABLE_WIFI is reported.
                    if (mState == XWifiState.RESET_WIFI) {
                        mWifiManager.setWifiEnabled(true);
                    } else {
                        mState = XWifiState.NONE;
                        mcdApp.unregisterWifiStatusReceiver();
                        mAsyncMessageHandler.sendMessage(400,
                                new XWifiException(XWifiException.Err.USER_DISABLE_WIFI,
                                        mContext.getString(R.string.err_use_disable_wifi)));
                    }

                    // The notification and its countdown are cleared on every disable, the reset
                    // cycle included.
                    NotificationUtils notificationUtils = NotificationUtils.getInstance(mContext);
                    notificationUtils.cancel();
                    notificationUtils.unRegisterCountdownTimer();
                    break;
            }
        } finally {
            mLock.unlock();
        }

        if (id > 0) {
            mcdApp.postStatusText(mContext.getString(id));
        }
    }

    /**
     * The state is set before Wi-Fi is disabled so that the resulting DISABLED event sees
     * RESET_WIFI. The receiver is registered first so that event is not missed.
     */
    public void handleResetWifi() {
        mLock.lock();
        try {
            mState = XWifiState.RESET_WIFI;
            McdApp.get().registerWifiStatusReceiver();
            mWifiManager.setWifiEnabled(false);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * SCANING is set before startScan so that the scan-complete callback passes the state check in
     * handleScanComplete.
     */
    public void handleStartScan() {
        mLock.lock();
        try {
            mState = XWifiState.SCANING;
        } finally {
            mLock.unlock();
        }
        mWifiManager.startScan();
        McdApp.get().postStatusText(mContext.getString(R.string.msg_scanning));
    }

    /**
     * Scan results that arrive after a connect or web failure are dropped until handleStartScan
     * moves the state on again.
     */
    public void handleScanComplete() {
        if (XWifiState.CONNECT_FAILED == mState
                || XWifiState.WEB_FAILED == mState) {
            return;
        }

        XWifiState state = getState();
        // Results are processed only while a scan is pending or while the device is not already on
        // the hotspot.
        if (XWifiState.SCANING == state || !hasUsingMcDonaldsHotspot()) {
            List<ScanResult> results = mWifiManager.getScanResults();
            List<WifiConfiguration> configuredList = mWifiManager.getConfiguredNetworks();

            Object obj = null;
            ScanResult mcdScanResult = null;
            // Takes the first result whose SSID matches, ignoring case. Scan-result SSIDs are
            // compared unquoted.
            for (ScanResult scanResult : results) {
                if (scanResult.SSID.equalsIgnoreCase(MCD_HOTSPOT_SSID)) {
                    mcdScanResult = scanResult;
                    break;
                }
            }

            int what = -1;
            Bundle dataBundle = null;
            // A saved configuration that matches this BSSID or SSID is attached under
            // "MSG_KEY_WIFICONFIGURATION", so the receiver can connect without creating a new
            // network. obj carries the scan result either way.
            if (mcdScanResult != null) {
                WifiConfiguration wifiConfiguration = getWifiConfiguration(configuredList,
                        mcdScanResult.BSSID, mcdScanResult.SSID);
                if (wifiConfiguration != null) {
                    dataBundle = new Bundle();
                    dataBundle.putParcelable("MSG_KEY_WIFICONFIGURATION",
                                wifiConfiguration);
                }
                obj = mcdScanResult;
            }

            // Hotspot not in range: an exception is sent, the state returns to NONE and Wi-Fi
            // status listening stops.
            if (mcdScanResult == null) {
                what = 400;
                obj = new XWifiException(XWifiException.Err.NOT_FOUND_MCD_HOTSPOT,
                        mContext.getString(R.string.msg_not_found_mcdonalds_hotspot));
                mLock.lock();
                try {
                    mState = XWifiState.NONE;
                    McdApp.get().unregisterWifiStatusReceiver();
                } finally {
                    mLock.unlock();
                }
            } else if (getCurrConnectionSupplicantState() == SupplicantState.COMPLETED
                    && !hasUsingMcDonaldsHotspot()) {
                what = 63;
            } else {
                what = 62;
            }

            mAsyncMessageHandler.sendMessage(what, obj, dataBundle);
        }
    }

    /**
     * Posts the completion status, then sends message 20 with the current connection info, the
     * same message used when a connection is established.
     */
    public void handleArriveLandingAspx(int arriveLandingAspxTimes) {
        McdApp mcdApp = McdApp.get();

        mcdApp.postStatusText(mContext.getString(R.string.msg_complete_auto_form_workflow));
        mAsyncMessageHandler.sendMessage(20,
                mWifiManager.getConnectionInfo());
    }

    /**
     * Acts only while still on the hotspot. It stores the expiry parsed from the script result,
     * restarts the countdown and tells the app that traffic is flowing.
     */
    public void handleScriptDone(String countdownTimeStr) {
        if (hasUsingMcDonaldsHotspot()) {
            // store the cookie expire time
            setCountdownTimestamp(countdownTimeStr);

            CountdownTimer.getInstance(mContext).start();
            McdApp mcdApp = McdApp.get();
            mcdApp.onNetworkTrafficFlowing();
        }
    }

    /**
     * The result code is always forwarded. Any value other than RESULT_OK also sends a
     * SEND_SMS_FAIL exception, and handleException persists that as a flag.
     */
    public void handleSMSSent(int resultCode) {
        McdApp mcdApp = McdApp.get();
        mcdApp.onSMSSent(resultCode);
        if (resultCode != Activity.RESULT_OK) {
            mAsyncMessageHandler.sendMessage(400,
                    new XWifiException(XWifiException.Err.SEND_SMS_FAIL,
                            mContext.getString(R.string.err_send_sms_failed)));
        }
    }

    /**
     * msgArg1 of 1 marks a check the user asked for, and only then is a toast shown. A receiver is
     * registered only for a real download id (above 0) and only if none is pending, so repeated
     * checks don't stack receivers.
     */
    public void handleUpgradeCheck(int msgArg1) {
        boolean notify = msgArg1 == 1;
        String info = HttpUtils.getInstance(mContext).getUpgradeApp();
        long id = parserAndStartLoad(info);

        if (id > 0 && mUpgradePkgDownloadCompletedReceiver == null) {
            mUpgradePkgDownloadCompletedReceiver =
                    new DownloadCompleteReceiver(id, XWifiMgr.this, notify);
            mContext.registerReceiver(mUpgradePkgDownloadCompletedReceiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        if (notify) {
            Toast.makeText(mContext, (id < 0) ? R.string.upgrade_unfind_new_verison
                        : R.string.upgrade_find_new_verison, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null list is treated as empty. Returns the first scan result whose SSID matches, ignoring
     * case, or null.
     */
    public ScanResult getMcdHotspotScanResult() {
        List<ScanResult> list = getScanResult();
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i++) {
            ScanResult result = list.get(i);
            if (MCD_HOTSPOT_SSID.equalsIgnoreCase(result.SSID)) {
                return result;
            }
        }

        return null;
    }

    public List<ScanResult> getScanResult() {
        return mWifiManager.getScanResults();
    }

    public WifiInfo getCurrentConnectionInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /**
     * With no result given, it falls back to the current scan results. If the hotspot is still
     * missing, it rescans instead of connecting.
     */
    public void handleConnectToMcdHotspot(ScanResult mcdResult, WifiConfiguration
            existingWifiConfiguration) {
        if (mcdResult == null) {
            List<ScanResult> list = mWifiManager.getScanResults();
            for (ScanResult scanResult : list) {
                if (MCD_HOTSPOT_SSID.equalsIgnoreCase(scanResult.SSID)) {
                    mcdResult = scanResult;
                    break;
                }
            }
        }

        if (mcdResult == null) {
            handleStartScan();
        } else {
            List<WifiConfiguration> configuredList = mWifiManager.getConfiguredNetworks();
            WifiConfiguration wifiConfiguration = getWifiConfiguration(configuredList,
                    mcdResult.BSSID, mcdResult.SSID);

            // The CONNECTING guard makes repeated calls during a connect harmless: the timer is
            // not restarted and connect is not reissued. The 30-second alarm reports failure
            // through cantConnectMcdHotspot.
            mLock.lock();
            try {
                if (mState != XWifiState.CONNECTING) {
                    mState = XWifiState.CONNECTING;
                    cancelTimeoutTimer();
                    startTimeoutTimer(new Runnable() {
                        @Override
                        public void run() {
                            cantConnectMcdHotspot();
                        }
                    }, 1000 * 30);

                    // A matching saved configuration is reused. Otherwise a new one is created
                    // from the scan result, with SSID_PWD and the open-network limit.
                    if (wifiConfiguration != null) {
                        connectToConfiguredNetwork(wifiConfiguration, true);
                    } else {
                        connectToNewNetwork(mcdResult, SSID_PWD, mNumOpenNetworksKept);
                    }
                }
            } finally {
                mLock.unlock();
            }

            McdApp mcdApp = McdApp.get();
            mcdApp.postStatusText(
                    mContext.getString(R.string.msg_start_connect_to_mcdonalds_hotspot));
        }
    }

    /**
     * Counts as connected only when the detailed state is CONNECTED, wifiInfo and bssid are both
     * present and the current SSID is the hotspot's. On success the connect timeout is cancelled,
     * listening stops and message 20 is sent with wifiInfo.
     */
    public void handleNetworkStateChanged(NetworkInfo netInfo, WifiInfo wifiInfo, String bssid) {
        boolean connected = (NetworkInfo.DetailedState.CONNECTED == netInfo
                .getDetailedState() && wifiInfo != null && bssid != null);
        if (connected && hasUsingMcDonaldsHotspot()) {
            mLock.lock();
            try {
                mState = XWifiState.CONNECTED;
                cancelTimeoutTimer();
            } finally {
                mLock.unlock();
            }

            McdApp mcdApp = McdApp.get();
            mcdApp.unregisterWifiStatusReceiver();
            mcdApp.postStatusText(mContext.getString(R.string.msg_connected_mcdonalds_hotspot));
            mAsyncMessageHandler.sendMessage(20, wifiInfo);
        } else {
            // While connecting, a Wi-Fi DISCONNECTED event with no wifiInfo fails the attempt at
            // once instead of waiting for the 30-second timeout.
            if (getState() == XWifiState.CONNECTING) {
                if (netInfo != null
                        && netInfo.getType() == ConnectivityManager.TYPE_WIFI
                        && NetworkInfo.DetailedState.DISCONNECTED == netInfo.getDetailedState()
                        && wifiInfo == null) {
                    cantConnectMcdHotspot();
                }
            }
        }

    }

    /**
     * The new expiry is stored only when it parsed (above -1) and differs from the stored value,
     * but commit is always called. The prompt-tone service starts only when
     * "CONFIG_OPEN_PROMPT_TONE" is on (default true) and the expiry is in the future. For example,
     * "0" parses to 0: it is stored if new, but plays no tone. Returns the parsed value, or -1.
     */
    public long setCountdownTimestamp(String countdownTimeStr) {
        com.sylavia.xwifi.mcdonalds.util.Settings settings =
                new com.sylavia.xwifi.mcdonalds.util.Settings(mContext, "mcd.cfg");
        long currExpireTimestamp = settings.getLong("CFG_COUNTDOWN_TIMES", -1);
        long timestamp = parseCookieExpireTimestamp(countdownTimeStr);
        if (timestamp > -1 && timestamp != currExpireTimestamp) {
            settings.setLong("CFG_COUNTDOWN_TIMES", timestamp);
        }
        settings.commit();

        LogFileAppender log = LogFileAppender.getInstance(mContext);
        log.log(String.format("EVENT_SCRIPT_DONE:%s|parse:%d", countdownTimeStr, timestamp));

        boolean openPromptTone = settings.getBoolean("CONFIG_OPEN_PROMPT_TONE", true);
        if (openPromptTone
                && timestamp > -1 && timestamp > System.currentTimeMillis()) {
            Intent it = new Intent(mContext, MusicService.class);
            mContext.startService(it);
        }

        return timestamp;
    }

    /**
     * Expects JSON with a numeric "VC" and a "DOWN_URL". A download is queued only when VC is
     * greater than the installed version code; for example, "12" against 11 downloads and 11
     * against 11 does not. Any failure, such as bad JSON or a missing VC (optString gives "" and
     * parseInt throws), is swallowed and yields -1.
     */
    public long parserAndStartLoad(String upgradeInfo) {
        if (!TextUtils.isEmpty(upgradeInfo)) {
            try {
                JSONObject json = new JSONObject(upgradeInfo);
                int hostVersion = Integer.parseInt(json.optString("VC"));
                int oldVersion = McdApp.get().getVersionCode();
                if (hostVersion > oldVersion) {
                    String downUrl = json.optString("DOWN_URL");
                    DownloadManager dm = (DownloadManager) mContext
                            .getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downUrl));
                    // Allowed over mobile data or Wi-Fi and hidden from the Downloads UI. The file
                    // goes to the public Downloads directory under a fixed name, so each new
                    // download targets the same file name.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                            | DownloadManager.Request.NETWORK_WIFI);
                    request.setVisibleInDownloadsUi(false);
                    request.setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS, "xwifi_mcdonalds.apk");
                    return dm.enqueue(request);
                }
            } catch (Throwable e) {
            }
        }

        return -1;
    }

    /**
     * Null gives -1. The empty string is handled before isDigitsOnly, which returns true for "",
     * so that Long.valueOf never sees it. It gives 0. Digits are taken as epoch milliseconds, so
     * "1500" gives 1500. Anything else is parsed with sSimpleDateFormat in the default time zone,
     * and a parse failure leaves -1.
     */
    private long parseCookieExpireTimestamp(String countdownTimeStr) {
        long timestamp = -1;
        if (countdownTimeStr != null) {
            if (countdownTimeStr.length() == 0) {
                timestamp = 0;
            } else if (TextUtils.isDigitsOnly(countdownTimeStr)) {
                timestamp = Long.valueOf(countdownTimeStr);
            } else {
                try {
                    Date dt = sSimpleDateFormat.parse(countdownTimeStr);
                    timestamp = dt.getTime();
                } catch (Exception e) {
                }
            }
        }

        return timestamp;
    }

    /**
     * Reached from the connect alarm or from an early disconnect. CONNECT_FAILED makes later
     * scan-complete and ENABLED events stop the workflow until a retry.
     */
    private void cantConnectMcdHotspot() {
        mLock.lock();
        try {
            mState = XWifiState.CONNECT_FAILED;
        } finally {
            mLock.unlock();
        }

        mAsyncMessageHandler.sendMessage(400,
                new XWifiException(XWifiException.Err.CANT_CONNECT_TO_MCD_HOTSPOT,
                        mContext.getString(R.string.err_cant_connect_to_mcd_hotspot)));
    }

    /**
     * The connect timeout is cancelled first because association has succeeded. A captive portal
     * sends 30 and an open network sends 40. Checker exceptions are forwarded as they are, and any
     * other throwable is wrapped as UNKNOWN.
     */
    public void handleCaptivePortalCheck(WifiInfo wifiInfo) {
        cancelTimeoutTimer();

        McdApp mcdApp = McdApp.get();
        mcdApp.postStatusText(mContext.getString(R.string.msg_check_captive_portal));

        try {
            boolean isCaptivePortal = CaptivePortalChecker.checkCaptivePortal(null, null);
            if (isCaptivePortal) {
                mAsyncMessageHandler.sendEmptyMessage(30);
            } else {
                mAsyncMessageHandler.sendEmptyMessage(40);
            }
        } catch (XWifiException ex) {
            mAsyncMessageHandler.sendMessage(400, ex);
        } catch (Throwable ex) {
            mAsyncMessageHandler.sendMessage(400,
                    new XWifiException(XWifiException.Err.UNKNOWN,
                            mContext.getString(R.string.err_unknown), ex));
        }
    }

    /**
     * Acts only while on the hotspot. It marks traffic flowing, restarts the countdown and ties
     * the notification to it when "CONFIG_OPEN_NOTIFICATION" is on (default true), then sends 600.
     */
    public void handleNetworkTrafficFlowing() {
        if (hasUsingMcDonaldsHotspot()) {
            mLock.lock();
            try {
                mState = XWifiState.NETWORK_TRAFFIC_FLOWING;
            } finally {
                mLock.unlock();
            }

            CountdownTimer countdownTimer = CountdownTimer.getInstance(mContext);
            countdownTimer.start();

            com.sylavia.xwifi.mcdonalds.util.Settings settings =
                    new com.sylavia.xwifi.mcdonalds.util.Settings(mContext, "mcd.cfg");
            boolean isOpenNotification = settings.getBoolean("CONFIG_OPEN_NOTIFICATION", true);
            if (isOpenNotification) {
                NotificationUtils.getInstance(mContext).registerCountdownTimer();
            }

            McdApp mcdApp = McdApp.get();
            mcdApp.onNetworkTrafficFlowing();
            mAsyncMessageHandler.sendEmptyMessage(600);
        }
    }

    /**
     * Builds the report parameters. "ci" is added only when the cell location can be formatted,
     * and the Wi-Fi keys only when connection info exists. After the HTTP call it sends 700 with
     * both args 0.
     */
    public void handleNotifyConnected() {
        HashMap<String, String> params = new HashMap<String, String>();
        TelephonyManager tel = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation cellLocation = tel.getCellLocation();

        String cellInfo = HttpUtils.formatCellLocation(cellLocation);
        if (cellInfo != null) {
            params.put("ci", cellInfo);
        }

        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            params.put("ssid", wifiInfo.getSSID());
            params.put("mac", wifiInfo.getMacAddress());
            params.put("bssid", wifiInfo.getBSSID());
            params.put("sstate", wifiInfo.getSupplicantState().name());
        }

        HttpUtils.getInstance(mContext).notifyConnected(params);
        mAsyncMessageHandler.sendMessage(700, null,
                0, 0);
    }

    /**
     * Best effort: any exception stops the report silently. Unlike handleNotifyConnected, null
     * SSID, MAC or BSSID values are sent as "".
     */
    public void handleExceptionReport(XWifiException ex, String userErrDesc) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("err", ex.getErr().name());

            if (!TextUtils.isEmpty(userErrDesc)) {
                params.put("desc", userErrDesc);
            }

            TelephonyManager tel = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation cellLocation = tel.getCellLocation();

            String cellInfo = HttpUtils.formatCellLocation(cellLocation);
            if (cellInfo != null) {
                params.put("ci", cellInfo);
            }

            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();
                String macAddress = wifiInfo.getMacAddress();
                String bssid = wifiInfo.getBSSID();

                params.put("ssid", ssid == null ? "" : ssid);
                params.put("mac", macAddress == null ? "" : macAddress);
                params.put("bssid", bssid == null ? "" : bssid);
                params.put("sstate", wifiInfo.getSupplicantState().name());
            }

            // Rolls the log file, then zips the "pages" directory and uploads it as field "file".
            // The zip is deleted only after the upload call returns.
            LogFileAppender.getInstance(mContext).rollingLogFile();

            File dir = mContext.getDir("pages", Context.MODE_MULTI_PROCESS);
            File zf = CompressUtils.zip(dir, mContext);
            HttpUtils.getInstance(mContext)
                    .reportExceptionLog(mWifiManager, params, zf, "file");

            zf.delete();
        } catch (Exception e) {

        }
    }

    /**
     * Reads under mLock so callers see a value that is consistent with the locked writers.
     */
    public XWifiState getState() {
        mLock.lock();
        try {
            return mState;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * A null scan result maps to the last index, which is the highest-level icon.
     * calculateSignalLevel returns 0..length-1, so the index is always in range.
     */
    public static int getSignalLevelIconResId(ScanResult scanResult) {
        int level = Contract.SSID_SIGNAL_LEVEL_ICON_ARRAY.length - 1;

        if (scanResult != null) {
            level = WifiManager.calculateSignalLevel(scanResult.level,
                    Contract.SSID_SIGNAL_LEVEL_ICON_ARRAY.length);
        }

        return Contract.SSID_SIGNAL_LEVEL_ICON_ARRAY[level];
    }

    public static int getSignalLevelIconResId(int rssi) {
        int level = WifiManager.calculateSignalLevel(rssi,
                Contract.SSID_SIGNAL_LEVEL_ICON_ARRAY.length);

        return Contract.SSID_SIGNAL_LEVEL_ICON_ARRAY[level];
    }

    /**
     * Reports INVALID when there is no connection info.
     */
    public SupplicantState getCurrConnectionSupplicantState() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        return wifiInfo != null ? wifiInfo.getSupplicantState() : SupplicantState.INVALID;
    }

    /**
     * True only when the supplicant is COMPLETED and the SSID matches either raw or with
     * surrounding quotes removed, since WifiInfo.getSSID may return the quoted form.
     */
    public boolean hasUsingMcDonaldsHotspot() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            String currSsid = wifiInfo.getSSID();
            return MCD_HOTSPOT_SSID.equalsIgnoreCase(currSsid)
                    || MCD_HOTSPOT_SSID.equalsIgnoreCase(removeDoubleQuotes(currSsid));
        }

        return false;
    }

    public static String getDisplayKeySecurity(ScanResult scanResult) {
        return CONFIG_SEC.getDisplaySecirityString(scanResult);
    }

    /**
     * Null or empty gives "". A string already wrapped in quotes is kept, anything else is
     * wrapped, so abc becomes "abc". A single character is always wrapped, because lastPos is 0.
     */
    public static String appendDoubleQuotes(String string) {
        if (TextUtils.isEmpty(string)) {
            string = "";
        } else {
            int lastPos = string.length() - 1;
            if (lastPos <= 0 || string.charAt(0) != '"' || string.charAt(lastPos) != '"') {
                string = '"' + string + '"';
            }
        }

        return string;
    }

    /**
     * Strips one pair of quotes only when the string is at least two characters long and starts
     * and ends with a quote, so a bare pair becomes "". Null and other strings are returned
     * unchanged.
     */
    public static String removeDoubleQuotes(String string) {
        int length = (string == null) ? 0 : string.length();
        if (length > 1 && string.charAt(0) == '"' && string.charAt(length - 1) == '"') {
            return string.substring(1, length - 1);
        }

        return string;
    }

    /**
     * For an open network, excess open configurations are pruned first so that adding this one
     * stays within the limit. The SSID is quoted because WifiConfiguration stores it that way.
     */
    public boolean connectToNewNetwork(ScanResult scanResult, String password,
            int numOpenNetworksKept) {
        final String security = CONFIG_SEC.getScanResultSecurity(scanResult);
        boolean result = false;
        if (CONFIG_SEC.isOpenNetwork(security)) {
            checkForExcessOpenNetworkAndSave(numOpenNetworksKept);
        }

        WifiConfiguration config = new WifiConfiguration();
        config.SSID = appendDoubleQuotes(scanResult.SSID);

        CONFIG_SEC.setupSecurity(config, security, password);

        // An NPE from addNetwork is logged and treated as failure (-1). Once saved, the
        // configuration is looked up again from the saved list, since the framework assigns its
        // networkId.
        int networkId = -1;
        try {
            networkId = mWifiManager.addNetwork(config);
        } catch (NullPointerException ex) {
            Log.e(getClass().getSimpleName(), "Weird!! Really!! What's wrong??", ex);
        }

        if (networkId != -1 && mWifiManager.saveConfiguration()) {
            config = getWifiConfiguration(config, security);
            if (config != null) {
                result = connectToConfiguredNetwork(config, true);
            }
        }

        return result;
    }

    /**
     * Raises the network to one above the highest saved priority so it is preferred. For example,
     * with a maximum of 99998 the new priority would be 99999, which exceeds MAX_PRIORITY. Five
     * saved networks are then renumbered 0..4 and this one gets 5, after the configuration is
     * looked up again.
     */
    public boolean connectToConfiguredNetwork(WifiConfiguration config, boolean reassociate) {
        boolean result = false;
        String security = CONFIG_SEC.getWifiConfigurationSecurity(config);

        int oldPri = config.priority;
        int newPri = getMaxPriority() + 1;

        if (newPri > MAX_PRIORITY) {
            newPri = shiftPriorityAndSave();
            config = getWifiConfiguration(config, security);
            if (config == null) {
                return result;
            }
        }

        config.priority = newPri;

        // Enabled first without disabling the others and then saved. If either step fails, only
        // the local object's priority is restored. After a reload, enableNetwork(true) disables
        // the other networks before reassociate or reconnect. Returns true only when that last
        // call succeeds.
        int networkId = mWifiManager.updateNetwork(config);
        if (networkId != -1) {
            if (!mWifiManager.enableNetwork(networkId, false)) {
                config.priority = oldPri;
            } else {
                if (!mWifiManager.saveConfiguration()) {
                    config.priority = oldPri;
                } else {
                    config = getWifiConfiguration(config, security);
                    if (config != null) {
                        if (mWifiManager.enableNetwork(config.networkId, true)) {
                            result = reassociate
                                    ? mWifiManager.reassociate()
                                    : mWifiManager.reconnect();
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Matches on the exact stored SSID, on BSSID when both sides have one (a null on either side
     * matches), and on the same security string. When security is null, it is computed from
     * configToFind.
     */
    public WifiConfiguration getWifiConfiguration(WifiConfiguration configToFind, String security) {
        WifiConfiguration config = null;
        String ssid = configToFind.SSID;
        if (ssid.length() != 0) {
            String bssid = configToFind.BSSID;
            if (security == null) {
                security = CONFIG_SEC.getWifiConfigurationSecurity(configToFind);
            }

            List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
            for (WifiConfiguration _config : list) {
                if (_config.SSID == null || !ssid.equals(_config.SSID)) {
                    continue;
                }
                if (_config.BSSID == null || bssid == null || bssid.equals(_config.BSSID)) {
                    String cs = CONFIG_SEC.getWifiConfigurationSecurity(_config);
                    if (security.equals(cs)) {
                        config = _config;
                        break;
                    }
                }
            }
        }

        return config;
    }

    /**
     * Sorts by ascending priority, then walks from the highest priority down, counting open
     * networks. The open network that reaches the limit and every lower-priority one after it are
     * removed. For example, with a limit of 10 and 12 open networks, the 10th to 12th are removed
     * and 9 remain. Saves only when something was removed, and returns true when nothing needed
     * changing.
     */
    private boolean checkForExcessOpenNetworkAndSave(int numOpenNetworksKept) {
        List<WifiConfiguration> configurations = mWifiManager.getConfiguredNetworks();
        sortByPriority(configurations);

        boolean modified = false;
        int tempCount = 0;
        for (int i = configurations.size() - 1; i >= 0; i--) {
            WifiConfiguration config = configurations.get(i);
            String security = CONFIG_SEC.getWifiConfigurationSecurity(config);
            if (CONFIG_SEC.isOpenNetwork(security)) {
                tempCount++;
                if (tempCount >= numOpenNetworksKept) {
                    modified = true;
                    mWifiManager.removeNetwork(config.networkId);
                }
            }
        }

        return modified ? mWifiManager.saveConfiguration() : true;
    }

    /**
     * Sorts in place by ascending priority.
     */
    static private void sortByPriority(final List<WifiConfiguration> configurations) {
        Collections.sort(configurations, new Comparator<WifiConfiguration>() {
            @Override
            public int compare(WifiConfiguration object1, WifiConfiguration object2) {
                return object1.priority - object2.priority;
            }
        });
    }

    /**
     * Returns 0 when there are no saved networks or none has a positive priority.
     */
    private int getMaxPriority() {
        final List<WifiConfiguration> configurations = mWifiManager.getConfiguredNetworks();
        int pri = 0;
        for (final WifiConfiguration config : configurations) {
            if (config.priority > pri) {
                pri = config.priority;
            }
        }
        return pri;
    }

    /**
     * Renumbers the priorities 0..n-1 in their existing order, keeping the ranking, and returns n
     * as the next free priority.
     */
    private int shiftPriorityAndSave() {
        final List<WifiConfiguration> configurations = mWifiManager.getConfiguredNetworks();
        sortByPriority(configurations);

        int size = configurations.size();
        for (int i = 0; i < size; i++) {
            final WifiConfiguration config = configurations.get(i);
            config.priority = i;
            mWifiManager.updateNetwork(config);
        }
        mWifiManager.saveConfiguration();
        return size;
    }

    /**
     * Returns the first configuration that matches either by BSSID ignoring case (when it has
     * one), by unquoted SSID ignoring case (when it has no BSSID), or by exact stored SSID.
     */
    public static WifiConfiguration getWifiConfiguration(List<WifiConfiguration> list, String bssid,
            String ssid) {
        for (WifiConfiguration conf : list) {
            if ((conf.BSSID != null && bssid.equalsIgnoreCase(conf.BSSID))
                    || (conf.BSSID == null && ssid.equalsIgnoreCase(removeDoubleQuotes(conf.SSID)))
                    || ssid.equals(conf.SSID)) {
                return conf;
            }
        }

        return null;
    }

    /**
     * Replaces any connect timeout with a 70-second alarm for the web step, and starts the step
     * under the lock.
     */
    public void handleStartWebInteractivity() {
        mLock.lock();
        try {
            mState = XWifiState.WEB_INTERACTIVITY;
            cancelTimeoutTimer();
            startTimeoutTimer(new Runnable() {
                @Override
                public void run() {
                    webInteractivityTimeout();
                }
            }, 1000 * 70);

            McdApp mcdApp = McdApp.get();
            mcdApp.startWebInteractivity();

            String msg = mcdApp.getString(R.string.msg_start_auto_form_workflow);
            mcdApp.postStatusText(msg);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * WEB_FAILED makes later scan-complete and ENABLED events stop the workflow until a retry.
     */
    private void webInteractivityTimeout() {
        mLock.lock();
        try {
            mState = XWifiState.WEB_FAILED;
        } finally {
            mLock.unlock();
        }

        mAsyncMessageHandler.sendMessage(400,
                new XWifiException(XWifiException.Err.WEB_INTERACTIVITY_TIMEOUT,
                        mContext.getString(R.string.err_web_interactivity_timeout)));

    }

    /**
     * Does nothing until the first timer has been created.
     */
    private void cancelTimeoutTimer() {
        if (mTimeoutTimer != null) {
            mTimeoutTimer.clearAlarm();
        }
    }

    /**
     * A new Alarm is built only when none exists or the old one is not started. A running alarm
     * keeps its original command and interval, which is why callers cancel it before starting
     * another.
     */
    private void startTimeoutTimer(Runnable command, long period) {
        if (mTimeoutTimer == null || !mTimeoutTimer.isStarted()) {
            mTimeoutTimer = new Alarm(mContext, "XWIFI_MCD_CONN_TIMEOUT_TIMER", command);
            mTimeoutTimer.setAction("com.dorrevik.xwifi.mcdonalds.action.TIMEOUT");
            mTimeoutTimer.setInterval(period);
        }

        if (!mTimeoutTimer.isStarted()) {
            mTimeoutTimer.initAlarm();
            mTimeoutTimer.start();
        }
    }

    /**
     * A null exception is treated as UNKNOWN. A failed SMS is persisted as "CFG_SEND_SMS_FAIL".
     * Script, HTTP and no-matching-script errors cancel the pending timeout so that a timeout
     * error does not follow. The notification and countdown are always cleared before the
     * exception is shown.
     */
    public void handleException(XWifiException ex) {
        XWifiException.Err err = (ex == null) ? XWifiException.Err.UNKNOWN
                : ex.getErr();

        LogFileAppender log = LogFileAppender.getInstance(mContext);
        log.log((ex == null) ? "EVENT_EXCEPTION" : ex.formatString());

        if (err == XWifiException.Err.SEND_SMS_FAIL) {
            com.sylavia.xwifi.mcdonalds.util.Settings settings =
                    new com.sylavia.xwifi.mcdonalds.util.Settings(mContext, "mcd.cfg");
            settings.setBoolean("CFG_SEND_SMS_FAIL", true);
            settings.commit();
        } else if (err == XWifiException.Err.JS_CATCH_EXCEPTION
                || err == XWifiException.Err.HTTP_RESPONSE_CODE) {
            cancelTimeoutTimer();
        } else if (err == XWifiException.Err.NOT_MATCH_ANY_AUTO_SCRIPT) {
            cancelTimeoutTimer();
        }

        NotificationUtils notification = NotificationUtils.getInstance(mContext);
        notification.cancel();
        notification.unRegisterCountdownTimer();

        McdApp.get().showException(ex);
    }

    /**
     * Acts only in NETWORK_TRAFFIC_FLOWING. It asks the app for the expiry cookie and restarts the
     * countdown.
     */
    public void handleRequestExpireTsCookie() {
        XWifiState state = getState();
        if (state == XWifiState.NETWORK_TRAFFIC_FLOWING) {
            McdApp.get().requestExpireTimestampCookie();
            CountdownTimer.getInstance(mContext).start();
        }
    }

    /**
     * Unregisters the given receiver, and also the stored one if it is a different receiver. The
     * field is then cleared so a later upgrade check can register again.
     */
    public void unregisterDownloadReceiver(DownloadCompleteReceiver downloadCompleteReceiver) {
        mContext.unregisterReceiver(downloadCompleteReceiver);
        if (mUpgradePkgDownloadCompletedReceiver != downloadCompleteReceiver) {
            if (mUpgradePkgDownloadCompletedReceiver != null) {
                mContext.unregisterReceiver(mUpgradePkgDownloadCompletedReceiver);
            }
        }
        mUpgradePkgDownloadCompletedReceiver = null;
    }
}
