package com.tencent.ysdk.module.user.impl.qq.request;

import com.tencent.ysdk.framework.FrameworkManager;
import com.tencent.ysdk.framework.request.HttpRequest;
import com.tencent.ysdk.framework.request.RequestCallback;
import com.tencent.ysdk.module.user.impl.qq.db.QQUserDb;

import org.json.JSONObject;

/** Asks the SDK server for a QQ user's profile; a person it gives is kept in the local cache. */
public class QQUserInfoRequest extends HttpRequest {
    public QQUserInfoRequest(String openId, String accessToken, RequestCallback callback) {
        super("/relation/qq_person", callback);
        params.put("appid", FrameworkManager.getInstance().getQQAppId());
        params.put("openid", openId);
        params.put("openkey", accessToken);
    }

    @Override
    protected Object parse(JSONObject answer) {
        QQUserInfoResponse response = new QQUserInfoResponse(answer);
        if (response.ret == 0 && response.person != null) {
            QQUserDb.saveUserInfo(response.person);
        }
        return response;
    }
}
