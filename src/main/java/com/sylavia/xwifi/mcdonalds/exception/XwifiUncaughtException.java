/*
 * A process-wide crash handler. init installs the one shared instance as the default
 * uncaught-exception handler and remembers the handler it replaced. On a crash, the stack trace is
 * flattened into one log line and written through LogFileAppender, and then the crash is passed on
 * to the remembered handler.
 */
package com.sylavia.xwifi.mcdonalds.exception;

import android.content.Context;

import com.sylavia.xwifi.mcdonalds.util.LogFileAppender;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes a crash to the log file, then hands it to the handler that was installed before.
 */
public class XwifiUncaughtException implements Thread.UncaughtExceptionHandler {
    private static final XwifiUncaughtException INSTANCE = new XwifiUncaughtException();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mPreviousHandler;

    public static XwifiUncaughtException getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context ctx) {
        mContext = ctx.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would store this instance as its own previous handler,
        // and a crash would recurse endlessly.
        if (current != this) {
            mPreviousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        LogFileAppender log = LogFileAppender.getInstance(mContext);
        log.log("EVENT_CRASH:" + thread.getName() + "|" + trace.toString().replace('\n', ' '));
        // The log work finishes before the previous handler runs, because that handler may end the
        // process.
        log.destory();

        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, ex);
        }
    }
}
