/*
 * Builds and keeps updating one ongoing status-bar notification that shows a Wi-Fi signal icon,
 * the link speed and the remaining time from CountdownTimer. A single shared instance is created
 * from the Context passed to the first getInstance call. registerCountdownTimer hooks the Refresh
 * callback into CountdownTimer, which then calls showNotification about once per five seconds of
 * countdown, and cancel removes the notification. The Notification object and its RemoteViews are
 * created once and reused, so each refresh only rewrites the view's fields and re-posts under the
 * same id.
 */
package com.sylavia.xwifi.mcdonalds.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.RemoteViews;

import com.sylavia.xwifi.mcdonalds.R;
import com.sylavia.xwifi.mcdonalds.core.XWifiMgr;
import com.sylavia.xwifi.mcdonalds.ui.HomeActivity;

/**
 * 默认{@link Context}仍然是由调用{@link #getInstance}的Activity提供
 * 
 */
public class NotificationUtils {

	/**
	 * Context from the first getInstance call; contexts passed to later calls are ignored, and
	 * this one is kept for the instance's lifetime.
	 */
	private Context mContext;
	private NotificationManager mNtfMgr;
	private CountdownTimer.Refresh mRefresh;

	private static NotificationUtils sInstance;
	private static final Object mLock = new Object();
	private Notification mNotification;
	/**
	 * Remaining time at the last posted update; it stays 0 until the first callback seeds it.
	 */
	private long mLastRefreshMillis;
	/**
	 * Guarded by mLock so the Refresh callback is added to CountdownTimer at most once between
	 * unregisters.
	 */
	private boolean mIsRegister = false;

	public static synchronized NotificationUtils getInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new NotificationUtils(ctx);
		}

		return sInstance;
	}

	private NotificationUtils(Context ctx) {
		mContext = ctx;
		mNtfMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		mRefresh = new CountdownTimer.Refresh() {

			@Override
			public void refresh(long totalMillis, long remainingMillis) {
				// Posts once per 5000 ms drop in the countdown, and the first callback only seeds
				// the value. For example, seeded at 60000, a callback at 54999 gives a drop of
				// 5001, so it posts and stores 54999.
				if (mLastRefreshMillis - remainingMillis > 5000) {
					showNotification(totalMillis, remainingMillis);
					mLastRefreshMillis = remainingMillis;
				}

				// Re-seeds once the stored value has reached zero or below, so a new countdown
				// starts throttling from its own remaining time.
				if (mLastRefreshMillis <= 0) {
					mLastRefreshMillis = remainingMillis;
				}
			}
		};
	}

	public void registerCountdownTimer() {
		synchronized (mLock) {
			if (!mIsRegister) {
				CountdownTimer.getInstance(mContext).addOperator(mRefresh);
				mIsRegister = true;
			}
		}
	}

	public void unRegisterCountdownTimer() {
		synchronized (mLock) {
			CountdownTimer.getInstance(mContext).removeOperator(mRefresh);
			mIsRegister = false;
		}
	}

	public void showNotification(long totalMillis, long remainingMillis) {

		if (mNotification == null) {
			// 通知栏信息
			mNotification = new Notification(R.drawable.app_logo, mContext.getString(R.string.ssid_connect_success), System.currentTimeMillis());
			// The ongoing flag keeps the notification from being swiped away.
			mNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT;

			// 跳转页面 Intent
			Intent notificationIntent = new Intent(mContext, HomeActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Pending Intent
			PendingIntent contentPendingIntent = PendingIntent.getActivity(mContext, R.string.app_name, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			mNotification.contentIntent = contentPendingIntent;
		}

		// ---通知栏信息---
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();

		// Reuses the view attached on an earlier call, so only the changing texts and icon are
		// rewritten.
		RemoteViews view = mNotification.contentView;
		if (view == null)
			view = new RemoteViews(mContext.getPackageName(), R.layout.notification_view);

		view.setImageViewResource(R.id.notification_signal, XWifiMgr.getSignalLevelIconResId(info.getRssi()));
		view.setTextViewText(R.id.notification_remainder_time, CountdownTimer.formatRemainingTimes(totalMillis, remainingMillis));
		view.setTextViewText(R.id.notification_speed, String.format("%d%s", info.getLinkSpeed(), WifiInfo.LINK_SPEED_UNITS));
		// TODO 请求剩余时间
		view.setTextViewText(R.id.notification_request_remain_time, mContext.getResources().getString(R.string.pw_half_hour));

		// 设置贴图
		mNotification.contentView = view;

		// 最后发送 Notification
		mNtfMgr.notify(R.string.app_name, mNotification);
	}

	public void cancel() {
		// Cancels the id that notify used, then every other notification posted by this app.
		mNtfMgr.cancel(R.string.app_name);
		mNtfMgr.cancelAll();
	}
}
