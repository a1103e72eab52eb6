/*
 * STAND-IN for the SDK server (the game's server side, not rebuilt): a small HTTP server on this
 * machine, at the address of the setting YSDK_URL. It checks QQ access tokens against those the
 * sign-in stand-in (com.tencent.tauth.Tencent) issued, refusing an empty or unknown one, and
 * answers user info. A user is registered, with the channel of its first check, the first time
 * its token is checked.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tauth.Tencent;
import com.tencent.ysdk.framework.FrameworkManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
    private static HttpServer server;
    private static final Map<String, String> regChannels = new ConcurrentHashMap<String, String>();

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        URI uri = URI.create(FrameworkManager.getInstance().getServerUrl());
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/auth/qq_check_token", exchange -> answer(exchange, SdkServer::checkToken));
        server.createContext("/relation/qq_person", exchange -> answer(exchange, SdkServer::person));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private interface Handler {
        JSONObject handle(Map<String, String> form) throws JSONException;
    }

    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        byte[] body;
        try {
            body = handler.handle(form(exchange)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(bytes);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The refusal of a request whose token is empty or was not issued, or null. */
    private static JSONObject refusal(Map<String, String> form) throws JSONException {
        String token = form.getOrDefault("openkey", "");
        if (token.isEmpty()) {
            return new JSONObject().put("ret", 1).put("errorCode", 1001).put("msg", "empty access token");
        }
        if (!Tencent.isIssued(form.getOrDefault("openid", ""), token)) {
            return new JSONObject().put("ret", 1).put("errorCode", 1002).put("msg", "unknown access token");
        }
        return null;
    }

    private static JSONObject checkToken(Map<String, String> form) throws JSONException {
        JSONObject refused = refusal(form);
        if (refused != null) {
            return refused;
        }
        String openId = form.get("openid");
        String channel = form.getOrDefault("channel", "");
        boolean registered = regChannels.putIfAbsent(openId, channel) == null;
        String pf = form.getOrDefault("pf", "");
        if (pf.isEmpty()) {
            pf = "qq_m_qq-" + channel + "-android";
        }
        return new JSONObject().put("ret", 0).put("errorCode", 0).put("msg", "token valid")
                .put("pf", pf).put("pfKey", Integer.toHexString((pf + openId).hashCode()))
                .put("regChannel", regChannels.get(openId)).put("userType", registered ? 1 : 0);
    }

    private static JSONObject person(Map<String, String> form) throws JSONException {
        JSONObject refused = refusal(form);
        if (refused != null) {
            return refused;
        }
        String openId = form.get("openid");
        String picture = FrameworkManager.getInstance().getServerUrl() + "/avatar/" + openId + "/";
        JSONObject person = new JSONObject().put("openId", openId)
                .put("nickName", "QQ user " + openId.substring(0, Math.min(6, openId.length())))
                .put("gender", "").put("province", "").put("city", "").put("country", "")
                .put("pictureSmall", picture + 40).put("pictureMiddle", picture + 100)
                .put("pictureLarge", picture + 640);
        return new JSONObject().put("ret", 0).put("errorCode", 0).put("msg", "ok").put("person", person);
    }
}
