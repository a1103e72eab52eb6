package com.tencent.ysdk.module.stat;

import com.tencent.ysdk.libware.util.Logger;

import java.util.Map;

/**
 * Records an SDK event: its name, result flag and message, how long it took since startTime (ms)
 * and its additions. Events go to the log under the tag YSDK_STAT.
 */
public class StatHelper {
    private static final String TAG = "YSDK_STAT";

    public static void report(String name, int flag, String msg, Map addition, long startTime, boolean realTime) {
        record(name, false, flag, msg, addition, startTime, realTime);
    }

    public static void reportSuccess(String name, int flag, String msg, Map addition, long startTime, boolean realTime) {
        record(name, true, flag, msg, addition, startTime, realTime);
    }

    private static void record(String name, boolean success, int flag, String msg, Map addition, long startTime,
                               boolean realTime) {
        long cost = System.currentTimeMillis() - startTime;
        Logger.info(TAG, name + (success ? " success" : "") + " flag=" + flag + " msg=" + msg + " cost=" + cost
                + "ms realTime=" + realTime + " " + addition);
    }
}
