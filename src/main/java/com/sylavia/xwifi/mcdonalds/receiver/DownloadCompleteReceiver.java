/*
 * Receives download-complete broadcasts for one download id. The broadcast comes for every
 * download the system finishes, so others are ignored. On success it sets
 * CONFIG_HAS_DOWNLOADED_UPGRAGE_APK in mcd.cfg and, if install was requested and the file's URI is
 * known, opens the package installer on it. In every case it then asks XWifiMgr to unregister it,
 * so each instance serves exactly one download.
 */
package com.sylavia.xwifi.mcdonalds.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.sylavia.xwifi.mcdonalds.core.XWifiMgr;
import com.sylavia.xwifi.mcdonalds.util.Settings;

/**
 * Waits for the download of the newer .apk. When it has completed, the settings menu learns of it
 * and, when the user asked for the update, the package installer opens it.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
    private final long mDownloadId;
    private final XWifiMgr mXWifiMgr;
    private final boolean mInstall;

    public DownloadCompleteReceiver(long downloadId, XWifiMgr xWifiMgr, boolean install) {
        mDownloadId = downloadId;
        mXWifiMgr = xWifiMgr;
        mInstall = install;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The default of -1 never matches a real download id, so a broadcast without the extra is
        // ignored.
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mDownloadId) {
            return;
        }

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(mDownloadId));
        boolean successful = false;
        String localUri = null;
        try {
            // If the download is gone from DownloadManager, the cursor is empty and the download
            // counts as failed.
            if (cursor.moveToFirst()) {
                successful = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
        } finally {
            cursor.close();
        }

        if (successful) {
            Settings settings = new Settings(context, "mcd.cfg");
            settings.setBoolean("CONFIG_HAS_DOWNLOADED_UPGRAGE_APK", true);
            settings.commit();

            if (mInstall && localUri != null) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.parse(localUri), "application/vnd.android.package-archive");
                // NEW_TASK is needed because the activity is started from a receiver's context,
                // not from an activity.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
            }
        }

        // This is reached on failure too, so a failed download does not leave the receiver
        // registered.
        mXWifiMgr.unregisterDownloadReceiver(this);
    }
}
