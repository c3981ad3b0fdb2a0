package us.renbenix.common.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "april";
    private static boolean debug = false;

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void d(String msg) {
        if (debug) Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void debug(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void log(String msg) {
        d(msg);
    }

    public static void info(String format, Object... args) {
        if (debug) Log.i(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void verbose(String tag, String msg) {
        if (debug) Log.v(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void warn(String msg) {
        w(msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg) {
        e(msg);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
    }

    public static void debug(String format, Object... args) {
        if (debug) Log.d(TAG, String.format(format, args));
    }

    public static void log(String format, Object... args) {
        if (debug) Log.d(TAG, format.contains("%") ? String.format(format, args) : format + " " + java.util.Arrays.toString(args));
    }
}
