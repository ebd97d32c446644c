/*
 * Writes each message as one line to xwifi.log in the private logs folder: a timestamp with
 * milliseconds, a space, then the text. One append-mode writer stays open between calls.
 * rollingLogFile closes that writer and renames the log into the pages folder, so the next log
 * call opens a fresh xwifi.log. Every public method is synchronized on the single instance, so
 * lines from different threads never interleave and no write overlaps a close.
 */
package com.sylavia.xwifi.mcdonalds.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends time-stamped lines to the app's log file. rollingLogFile moves the current log into the
 * "pages" folder, so that it goes with the next error report, and starts a new one.
 */
public class LogFileAppender {
    private static LogFileAppender sInstance;

    private final File mLogFile;
    private final File mPagesDir;
    /**
     * SimpleDateFormat is not thread-safe; it is shared here because it is only used inside the
     * synchronized log method.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    /**
     * Opened lazily by log and set back to null by destory. Null means the next log call reopens
     * the file in append mode.
     */
    private Writer mWriter;

    public static synchronized LogFileAppender getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new LogFileAppender(ctx.getApplicationContext());
        }
        return sInstance;
    }

    private LogFileAppender(Context ctx) {
        mLogFile = new File(ctx.getDir("logs", Context.MODE_PRIVATE), "xwifi.log");
        mPagesDir = ctx.getDir("pages", Context.MODE_MULTI_PROCESS);
    }

    public synchronized void log(String msg) {
        try {
            if (mWriter == null) {
                mWriter = new FileWriter(mLogFile, true);
            }
            mWriter.write(mTimeFormat.format(new Date()) + " " + msg + System.getProperty("line.separator"));
            // Flushed after every line, so the file holds whole lines at any moment it is renamed
            // or the process dies.
            mWriter.flush();
        } catch (IOException e) {
            // On a write failure the writer is dropped, so the next call tries a new one; the
            // failed message is lost.
            destory();
        }
    }

    public synchronized void rollingLogFile() {
        // The writer is closed first so that nothing is still writing to the file that is being
        // moved.
        destory();
        if (mLogFile.exists()) {
            // A roll at 14:03:05 gives a name ending in 140305.txt. Two rolls within the same
            // second produce the same target name.
            String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            mLogFile.renameTo(new File(mPagesDir, "log_" + stamp + ".txt"));
        }
    }

    public synchronized void destory() {
        if (mWriter != null) {
            try {
                mWriter.close();
            } catch (IOException e) {
                // nothing more can be written
            }
            mWriter = null;
        }
    }
}
