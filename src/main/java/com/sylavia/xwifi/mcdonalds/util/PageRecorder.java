/*
 * Writes a fetched page to a file in the given directory, with the URL on the first line and the
 * HTML after it, named from the sequence number and hashes of the URL. A concurrent map keyed by
 * URL acts as an in-progress marker. While one write for a URL runs, other logHtml calls for the
 * same URL return without writing. The marker is removed when the write ends, whether it succeeded
 * or failed.
 */
package com.sylavia.xwifi.mcdonalds.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageRecorder {

    private static final PageRecorder INSTANCE = new PageRecorder();

    private Map<String, Object> mSyncObject;

    private PageRecorder() {
        mSyncObject = new ConcurrentHashMap<String, Object>();
    }

    public static PageRecorder getInstance() {
        return INSTANCE;
    }

    public void logHtml(final File dir, final String url, final String html, final int seq) {
        Object syncer = mSyncObject.get(url);
        if (syncer != null) {
            return;
        }

        syncer = new Object();
        mSyncObject.put(url, syncer);
        synchronized (syncer) {
            FileWriter writer = null;
            try {
                // If opening the file fails, writer stays null. The NullPointerException from
                // close below is then swallowed by its catch, and the marker is still removed.
                writer = new FileWriter(new File(dir, getFilename(url, seq)));
                writer.write(url);
                writer.write(System.getProperty("line.separator"));
                writer.write(html);
                writer.flush();
            } catch (IOException e) {
                // ignore
            } finally {
                try {
                    writer.close();
                } catch (Exception ignored) {

                } finally {
                    mSyncObject.remove(url);
                }
            }
        }
    }

    private static String getFilename(final String uri, final int seq) {
        if (TextUtils.isEmpty(uri)) {
            return String.valueOf(seq);
        } else {
            // Hashes each half of the URL separately; for example, seq 3 and "abcd" give "3_"
            // followed by the hash of "ab" and then the hash of "cd". An empty or null URL gives
            // just the sequence number.
            int length = uri.length() / 2;
            return new StringBuilder().append(seq).append("_").append(uri.substring(0, length).hashCode())
                    .append(uri.substring(length).hashCode()).toString();
        }
    }
}
