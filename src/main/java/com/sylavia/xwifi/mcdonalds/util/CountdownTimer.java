/*
 * Counts down to the expiry time stored in mcd.cfg, as a singleton. start schedules mTick on the
 * main looper. Each tick reads the time left again from the clock, passes it to every registered
 * operator, and then either reposts itself after one second or, at zero, sends message 31 through
 * McdApp. Because the time is recomputed each tick, delays between ticks never make the shown time
 * drift.
 */
package com.sylavia.xwifi.mcdonalds.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylavia.xwifi.mcdonalds.McdApp;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts down the free session to the expiry stored as CFG_COUNTDOWN_TIMES in mcd.cfg. While it
 * lies ahead, every operator is refreshed once a second on the main thread; at zero the timer
 * stops and asks the portal for a fresh expiry (message 31).
 */
public class CountdownTimer {
    /** A free session lasts half an hour. */
    private static final long TOTAL_MILLIS = 30 * 60 * 1000L;

    public interface Refresh {
        void refresh(long totalMillis, long remainingMillis);
    }

    private static CountdownTimer sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets an operator add or remove operators from inside refresh without breaking
     * the running loop.
     */
    private final List<Refresh> mOperators = new CopyOnWriteArrayList<Refresh>();
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public static synchronized CountdownTimer getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new CountdownTimer(ctx.getApplicationContext());
        }
        return sInstance;
    }

    private CountdownTimer(Context ctx) {
        mContext = ctx;
    }

    public void addOperator(Refresh refresh) {
        if (refresh != null && !mOperators.contains(refresh)) {
            mOperators.add(refresh);
        }
    }

    public void removeOperator(Refresh refresh) {
        mOperators.remove(refresh);
    }

    /**
     * (Re)starts the ticks; nothing ticks while no expiry lies ahead.
     */
    public void start() {
        // Removing a pending tick first keeps repeated start calls from running two chains, which
        // would refresh twice a second.
        mHandler.removeCallbacks(mTick);
        if (getRemainingMillis() > 0) {
            mHandler.post(mTick);
        }
    }

    private long getRemainingMillis() {
        // With no stored expiry the value is -1, so the time left is negative and start schedules
        // nothing.
        long expire = new Settings(mContext, "mcd.cfg").getLong("CFG_COUNTDOWN_TIMES", -1);
        return expire - System.currentTimeMillis();
    }

    private void tick() {
        // Negative time is clamped to 0, so operators see 0 exactly once, on the last tick, before
        // message 31 is sent.
        long remaining = Math.max(0, getRemainingMillis());
        for (Refresh refresh : mOperators) {
            refresh.refresh(TOTAL_MILLIS, remaining);
        }

        if (remaining > 0) {
            mHandler.postDelayed(mTick, 1000);
        } else {
            McdApp.get().sendEmptyMessage(31);
        }
    }

    /**
     * The remaining time as "mm:ss", held within 0 and the total.
     */
    public static String formatRemainingTimes(long totalMillis, long remainingMillis) {
        // Example: 125000 ms gives 125 s, which is "02:05". A time left of 40 minutes against the
        // 30-minute total is shown as "30:00".
        long seconds = Math.max(0, Math.min(totalMillis, remainingMillis)) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
