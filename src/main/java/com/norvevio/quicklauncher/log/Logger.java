/*
 * Static helpers map to logcat priorities: debug, info and error by name, and log to verbose. Each
 * formats its arguments the same way.
 */
package com.norvevio.quicklauncher.log;

import android.util.Log;

/**
 * Writes to logcat under one tag; the parts of a message are joined with spaces.
 */
public class Logger {
    private static final String TAG = "QuickLauncher";

    public static void debug(Object... parts) {
        Log.d(TAG, join(parts));
    }

    public static void info(Object... parts) {
        Log.i(TAG, join(parts));
    }

    public static void error(Object... parts) {
        Log.e(TAG, join(parts));
    }

    public static void log(Object... parts) {
        Log.v(TAG, join(parts));
    }

    private static String join(Object[] parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            // A space is added only once the text is non-empty, so an empty first part gets no
            // separator; a null part appends as "null".
            if (builder.length() > 0) builder.append(' ');
            builder.append(part);
        }
        return builder.toString();
    }
}
