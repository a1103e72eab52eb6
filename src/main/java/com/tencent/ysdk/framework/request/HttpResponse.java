package com.tencent.ysdk.framework.request;

import org.json.JSONObject;

/** The part every SDK server answer has: ret 0 for success, else an errorCode and msg. */
public class HttpResponse {
    public int ret;
    public int errorCode;
    public String msg;

    protected HttpResponse(JSONObject answer) {
        ret = answer.optInt("ret", 1);
        errorCode = answer.optInt("errorCode", 0);
        msg = answer.optString("msg", "");
    }

    @Override
    public String toString() {
        return "ret=" + ret + ", errorCode=" + errorCode + ", msg=" + msg;
    }
}
