/*
 * Builds the server call that checks a QQ login record's token, taking its parameters from the
 * framework's app settings and from the record, and wraps the JSON answer in a
 * QQTokenCheckResponse.
 */
package com.tencent.ysdk.module.user.impl.qq.request;

import com.tencent.ysdk.framework.FrameworkManager;
import com.tencent.ysdk.framework.request.HttpRequest;
import com.tencent.ysdk.framework.request.RequestCallback;
import com.tencent.ysdk.module.user.impl.qq.QQUserLoginRet;

import org.json.JSONObject;

/** Asks the SDK server whether a QQ login's access token is valid. */
public class QQTokenCheckRequest extends HttpRequest {
    public QQTokenCheckRequest(QQUserLoginRet ret, RequestCallback callback) {
        super("/auth/qq_check_token", callback);
        FrameworkManager framework = FrameworkManager.getInstance();
        params.put("appid", framework.getQQAppId());
        params.put("offerid", framework.getOfferId());
        params.put("channel", framework.getChannel());
        params.put("openid", ret.open_id);
        // The access token is sent under the name openkey.
        params.put("openkey", ret.accessToken);
        params.put("pf", ret.pf);
        params.put("pfkey", ret.pf_key);
    }

    @Override
    protected Object parse(JSONObject answer) {
        // Parsing only wraps the answer; the callback decides what a failed check means.
        return new QQTokenCheckResponse(answer);
    }
}
