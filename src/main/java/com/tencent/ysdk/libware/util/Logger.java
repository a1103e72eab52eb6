package com.tencent.ysdk.libware.util;

import android.util.Log;

/** The SDK's log, under its own tags or under YSDK. */
public class Logger {
    private static final String TAG = "YSDK";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
