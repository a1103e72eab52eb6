/*
 * Each request is a Runnable. run posts the params as a URL-encoded form to the server address
 * plus path, parses the reply as JSON, and hands the subclass's parse result to the callback on
 * the same thread. An IOException or a JSONException becomes a made-up answer instead, so parse
 * still gets an object after either failure.
 */
package com.tencent.ysdk.framework.request;

import com.tencent.ysdk.framework.FrameworkManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A form POST to a path of the SDK server (setting YSDK_URL) whose JSON answer is parsed by the
 * subclass and handed to the callback. When the server can't be reached or answers no JSON, the
 * answer is ret 1 with errorCode 1.
 */
public abstract class HttpRequest implements Runnable {
    private static final int TIMEOUT_MS = 5000;

    private final String path;
    private final RequestCallback callback;
    /**
     * Subclasses fill this before run. LinkedHashMap sends the form fields in the order they were
     * put, and a null value is sent as an empty one.
     */
    protected final Map<String, String> params = new LinkedHashMap<>();

    protected HttpRequest(String path, RequestCallback callback) {
        this.path = path;
        this.callback = callback;
    }

    protected abstract Object parse(JSONObject answer);

    @Override
    public void run() {
        JSONObject answer;
        try {
            answer = new JSONObject(post());
        } catch (IOException | JSONException e) {
            answer = new JSONObject();
            try {
                // The exception's text goes into msg, where HttpResponse reads it.
                answer.put("ret", 1).put("errorCode", 1).put("msg", "network error: " + e);
            } catch (JSONException never) {
                // put throws only for a null key or a non-finite number, and these literals are
                // neither.
                throw new IllegalStateException(never);
            }
        }
        callback.onResponse(parse(answer));
    }

    private String post() throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        // No separator is added, so YSDK_URL and path must join into a valid URL. An empty setting
        // leaves only path, which fails with MalformedURLException and takes the error path.
        URL url = new URL(FrameworkManager.getInstance().getServerUrl() + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // An HTTP status of 400 or above makes getInputStream throw IOException, so such
            // replies also become the error answer.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
