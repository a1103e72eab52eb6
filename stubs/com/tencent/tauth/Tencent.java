/*
 * STAND-IN for the QQ sign-in SDK (com.tencent.tauth). Sign-in is an outside service and is not
 * rebuilt: login signs this device's QQ account in at once, with fresh random tokens that the
 * stand-in records as issued, and answers through the listener. handleResultData reads what a
 * sign-in screen handed back through onActivityResult: key_response (the login JSON) or
 * key_error_code; no data means the user cancelled. The SDK server stand-in accepts only tokens
 * issued here that have neither expired nor been logged out.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    static final long TOKEN_LIFETIME_SECONDS = 7776000;
    private static final SecureRandom random = new SecureRandom();
    /** Issued access tokens, keyed by open id and token, with their expiry in ms. */
    private static final Map<String, Long> issued = new ConcurrentHashMap<String, Long>();

    private final String appId;
    private final Context context;
    private String openId = "";
    private String accessToken = "";
    private long expiresAt;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context.getApplicationContext());
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn: the token's remaining lifetime in seconds. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public boolean isSessionValid() {
        return !accessToken.isEmpty() && System.currentTimeMillis() < expiresAt;
    }

    public void logout(Context context) {
        issued.remove(openId + " " + accessToken);
        openId = "";
        accessToken = "";
        expiresAt = 0;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        String account = hex(digest(appId + "/" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID)));
        String token = hex(randomBytes());
        issued.put(account + " " + token, System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000);
        try {
            JSONObject response = new JSONObject();
            response.put("openid", account);
            response.put("access_token", token);
            response.put("expires_in", String.valueOf(TOKEN_LIFETIME_SECONDS));
            response.put("pay_token", hex(randomBytes()));
            response.put("pf", "openmobile_android");
            response.put("pfkey", hex(randomBytes()));
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "login", e.toString()));
        }
        return 0;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null) {
            listener.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra("key_error_code", 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra("key_error_msg"),
                    data.getStringExtra("key_error_detail")));
            return true;
        }
        try {
            listener.onComplete(new JSONObject(String.valueOf(data.getStringExtra("key_response"))));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", e.toString()));
        }
        return true;
    }

    /** Whether accessToken was issued to openId here and is still in force. */
    public static boolean isIssued(String openId, String accessToken) {
        Long expiry = issued.get(openId + " " + accessToken);
        return expiry != null && System.currentTimeMillis() < expiry;
    }

    private static byte[] randomBytes() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return bytes;
    }

    private static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }
}
