/*
 * Fires a one-shot command after a set delay. initAlarm builds a broadcast PendingIntent for the
 * action and registers a receiver for that action. start schedules the broadcast on the
 * elapsed-realtime clock with wakeup, so it fires even in sleep and ignores wall-clock changes.
 * When the broadcast arrives, the receiver first calls clearAlarm, which cancels the alarm and
 * unregisters the receiver, and only then runs the command. mStarted is volatile because isStarted
 * reads it without the lock the other methods hold.
 */
package com.dorrevik.android.base.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

/**
 * Runs a command once, an interval after start(), through AlarmManager and a broadcast of the
 * alarm's action. Order of use: setAction, setInterval, initAlarm, start; clearAlarm cancels.
 */
public class Alarm {
    private final Context mContext;
    private final String mName;
    private final Runnable mCommand;
    private String mAction;
    private long mInterval;
    private PendingIntent mPendingIntent;
    private BroadcastReceiver mReceiver;
    private volatile boolean mStarted = false;

    public Alarm(Context ctx, String name, Runnable command) {
        mContext = ctx;
        mName = name;
        mCommand = command;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public void setInterval(long millis) {
        mInterval = millis;
    }

    /**
     * Registers the receiver of the action and prepares the intent that the alarm broadcasts.
     */
    public synchronized void initAlarm() {
        Intent intent = new Intent(mAction);
        intent.putExtra("ALARM_NAME", mName);
        // With request code 0 and FLAG_UPDATE_CURRENT, any other broadcast PendingIntent with the
        // same action shares this one, and its extras are replaced.
        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The receiver is registered only once, so calling initAlarm again only refreshes the
        // PendingIntent.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    clearAlarm();
                    mCommand.run();
                }
            };
            mContext.registerReceiver(mReceiver, new IntentFilter(mAction));
        }
    }

    public synchronized void start() {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The delay is counted from the moment start is called, not from initAlarm.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + mInterval, mPendingIntent);
        mStarted = true;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public synchronized void clearAlarm() {
        if (mPendingIntent != null) {
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(mPendingIntent);
        }
        // mReceiver is set to null after unregistering, so a second clearAlarm call only cancels
        // the alarm again.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        mStarted = false;
    }
}
