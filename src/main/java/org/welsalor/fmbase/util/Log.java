/*
 * Wraps android.util.Log and writes each message under the single tag "FileManager", with the
 * caller's tag moved into a "[tag]  " prefix of the message. Output is gated per tag by isDebug. A
 * suppressed call returns -1 instead of the platform's return value.
 */
package org.welsalor.fmbase.util;

public final class Log {
    private static final boolean ADS_MANAGER = true;
    private static final boolean LOCATION_HISTORY = false;
    private static final boolean FILE_BROWSER = false;
    private static final boolean CONFIG = false;
    private static final String TAG_PREFIX = "FileManager";

    public static int v(String tag, String msg) {
        // The prefixed string is built even when the message is then suppressed.
        String log = "[" + tag + "]  ";
        log += msg;
        if (isDebug(tag)) {
            return android.util.Log.v(TAG_PREFIX, log);
        } else {
            return -1;
        }
    }

    public static int v(String tag, String msg, Throwable tr) {
        String log = "[" + tag + "]  ";
        log += msg;
        if (isDebug(tag)) {
            return android.util.Log.v(TAG_PREFIX, log, tr);
        } else {
            return -1;
        }
    }

    public static int d(String tag, String msg) {
        String log = "[" + tag + "]  ";
        log += msg;
        if (isDebug(tag)) {
            return android.util.Log.d(TAG_PREFIX, log);
        } else {
            return -1;
        }
    }

    public static int i(String tag, String msg) {
        String log = "[" + tag + "]  ";
        log += msg;
        if (isDebug(tag)) {
            return android.util.Log.i(TAG_PREFIX, log);
        } else {
            return -1;
        }
    }

    public static int e(String tag, String msg) {
        String log = "[" + tag + "]  ";
        log += msg;
        if (isDebug(tag)) {
            return android.util.Log.e(TAG_PREFIX, log);
        } else {
            return -1;
        }
    }

    public static int e(String tag, String msg, Throwable tr) {
        String log = "[" + tag + "]  ";
        log += msg;
        if (isDebug(tag)) {
            return android.util.Log.e(TAG_PREFIX, log, tr);
        } else {
            return -1;
        }
    }

    /**
     * Only the tag "CFJ", in any letter case, enables output. A null tag gives false.
     */
    private static boolean isDebug(String tag) {
        return "CFJ".equalsIgnoreCase(tag);
    }
}
