package com.tencent.ysdk.module.user.impl.qq.request;

import com.tencent.ysdk.framework.request.HttpResponse;

import org.json.JSONObject;

/** The token check's answer; on success the user's pf, pf key, register channel and type. */
public class QQTokenCheckResponse extends HttpResponse {
    public String pf;
    public String pfKey;
    public String regChannel;
    /** 1 when this login registered the user. */
    public int userType;

    public QQTokenCheckResponse(JSONObject answer) {
        super(answer);
        pf = answer.optString("pf", "");
        pfKey = answer.optString("pfKey", "");
        regChannel = answer.optString("regChannel", "");
        userType = answer.optInt("userType", 0);
    }
}
