package com.tencent.ysdk.framework;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Holds what the modules share: the settings from ysdkconf.ini (QQ app id, offer id, channel,
 * SDK server address), the game's activity and application context, and two loopers, each on a
 * thread of its own, on which the modules do their work.
 */
public class FrameworkManager {
    private static final String CONFIG_FILE = "ysdkconf.ini";
    private static FrameworkManager instance;

    private final Properties config = new Properties();
    private Activity activity;
    private Context applicationContext;
    private final HandlerThread[] threads = new HandlerThread[2];

    private FrameworkManager() {
        try (InputStream in = FrameworkManager.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
            if (in != null) {
                config.load(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized FrameworkManager getInstance() {
        if (instance == null) {
            instance = new FrameworkManager();
        }
        return instance;
    }

    /** Takes the game's activity and starts the loopers afresh. */
    public synchronized void init(Activity activity) {
        this.activity = activity;
        this.applicationContext = activity.getApplicationContext();
        for (int i = 0; i < threads.length; i++) {
            if (threads[i] != null) {
                threads[i].quitSafely();
            }
            threads[i] = new HandlerThread("ysdk-looper-" + i);
            threads[i].start();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public Looper getLooper(int index) {
        return threads[index].getLooper();
    }

    public String getQQAppId() {
        return config.getProperty("QQ_APP_ID", "");
    }

    public String getOfferId() {
        return config.getProperty("OFFER_ID", "");
    }

    public String getChannel() {
        return config.getProperty("CHANNEL", "");
    }

    public String getServerUrl() {
        return config.getProperty("YSDK_URL", "");
    }
}
