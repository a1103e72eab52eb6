package com.tencent.ysdk.framework.request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the SDK server requests one after another on a thread of their own. */
public class RequestManager {
    private static final RequestManager instance = new RequestManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ysdk-request");
        thread.setDaemon(true);
        return thread;
    });

    public static RequestManager getInstance() {
        return instance;
    }

    public void execute(HttpRequest request) {
        executor.execute(request);
    }
}
