/*
 * STAND-IN for the cocos2d-x plug-in framework (the host program, not rebuilt): runs plug-in
 * work on the app's main thread.
 */
package org.cocos2dx.plugin;

import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
