/*
 * Turns Wi-Fi broadcasts into messages for MessageHandler. Scan results send an empty message 60.
 * A Wi-Fi state change sends message 50 with the new state as its first int argument. A network
 * state change sends message 80 with the intent's extras. Any other action is ignored.
 */
package com.sylavia.xwifi.mcdonalds.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.sylavia.xwifi.mcdonalds.MessageHandler;

/**
 * Hands the Wi-Fi broadcasts that McdApp registers for to the worker thread's MessageHandler.
 */
public class StateChangeReceiver extends BroadcastReceiver {
    private final MessageHandler mHandler;

    public StateChangeReceiver(MessageHandler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            mHandler.sendEmptyMessage(60);
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // If the extra is missing, WIFI_STATE_UNKNOWN is passed on.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            mHandler.sendMessage(50, null, state, 0);
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            mHandler.sendMessage(80, null, intent.getExtras());
        }
    }
}
