/*
 * Wraps a failure with one Err kind, so the error screen and the log can tell failures apart by
 * kind and not by message text. Both constructors require the kind, and formatString turns it into
 * a single log record.
 */
package com.sylavia.xwifi.mcdonalds.exception;

/**
 * A failure shown on the error screen. The page script names the kind of its own failures when it
 * calls JavaBridge.onErr.
 */
public class XWifiException extends Exception {
    private static final long serialVersionUID = 1L;

    public enum Err {
        UNKNOWN,
        NOT_FOUND_MCD_HOTSPOT,
        CANT_CONNECT_TO_MCD_HOTSPOT,
        USER_DISABLE_WIFI,
        IO_EXCEPTION,
        MAYBE_PROBLEM_MCD_HOTSPOT,
        HTTP_RESPONSE_CODE,
        WEB_INTERACTIVITY_TIMEOUT,
        NOT_MATCH_ANY_AUTO_SCRIPT,
        JS_CATCH_EXCEPTION,
        SEND_SMS_FAIL
    }

    private final Err mErr;

    public XWifiException(Err err, String message) {
        super(message);
        mErr = err;
    }

    public XWifiException(Err err, String message, Throwable cause) {
        super(message, cause);
        mErr = err;
    }

    public Err getErr() {
        return mErr;
    }

    /**
     * One log line: the kind, the message and the cause, if any.
     */
    public String formatString() {
        StringBuilder sb = new StringBuilder("EVENT_EXCEPTION:").append(mErr.name()).append('|').append(getMessage());
        if (getCause() != null) {
            sb.append('|').append(getCause());
        }
        // Newlines, including those in the cause's text, become spaces so the record stays on one
        // line, such as "EVENT_EXCEPTION:IO_EXCEPTION|message|java.io.IOException: reset".
        return sb.toString().replace('\n', ' ');
    }
}
