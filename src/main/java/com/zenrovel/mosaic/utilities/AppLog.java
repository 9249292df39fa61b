/*
 * Wraps android.util.Log behind one private flag. The level methods pass a message through
 * stringify and write it only while debugEnabled is true. logException prints the full stack trace
 * in that case, and otherwise logs only the exception's message at error level.
 */
package com.zenrovel.mosaic.utilities;

import android.util.Log;

/**
 * Centralizes application logging, so that logging statements may be turned on/off in one location.
 */
public final class AppLog {
    public static final AppLog INSTANCE = new AppLog();
    /**
     * Every logging method reads this flag; while it is false, only logException produces output.
     */
    private static boolean debugEnabled = false;

    private AppLog() {
    }

    public static final void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, INSTANCE.stringify(message));
        }
    }

    public static final void logException(String tag, Exception e) {
        if (debugEnabled) {
            e.printStackTrace();
        } else {
            String message = e.getMessage();
            // An exception whose message is null logs nothing at all in this branch.
            if (message != null) {
                Log.e(tag, message);
            }
        }
    }

    public static final void info(String tag, String message) {
        if (debugEnabled) {
            Log.i(tag, INSTANCE.stringify(message));
        }
    }

    public static final void error(String tag, String message) {
        if (debugEnabled) {
            Log.e(tag, INSTANCE.stringify(message));
        }
    }

    public static final void verbose(String tag, String message) {
        if (debugEnabled) {
            Log.v(tag, INSTANCE.stringify(message));
        }
    }

    public static final void warn(String tag, String message) {
        if (debugEnabled) {
            Log.w(tag, INSTANCE.stringify(message));
        }
    }

    /**
     * Returns the literal text null both for a null object and for an object whose toString gives
     * null, so Log always receives a non-null message.
     */
    public final String stringify(Object obj) {
        String result;
        if (obj != null) {
            String text = obj.toString();
            if (text != null) {
                result = text;
                return result;
            }
        }

        result = "null";
        return result;
    }
}
