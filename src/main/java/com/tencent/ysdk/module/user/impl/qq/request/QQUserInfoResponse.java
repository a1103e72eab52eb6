/*
 * Reads the optional person object of a user info answer into a PersonInfo, field by field.
 */
package com.tencent.ysdk.module.user.impl.qq.request;

import com.tencent.ysdk.framework.request.HttpResponse;
import com.tencent.ysdk.module.user.PersonInfo;

import org.json.JSONObject;

/** The user info answer; person is null when the server gave none. */
public class QQUserInfoResponse extends HttpResponse {
    public PersonInfo person;

    public QQUserInfoResponse(JSONObject answer) {
        super(answer);
        // optJSONObject returns null both when the key is missing and when it holds no object, and
        // either way person stays null.
        JSONObject json = answer.optJSONObject("person");
        if (json != null) {
            person = new PersonInfo();
            // A missing key becomes an empty string, so a person that is present never carries
            // null because a field was absent.
            person.openId = json.optString("openId", "");
            person.nickName = json.optString("nickName", "");
            person.gender = json.optString("gender", "");
            person.pictureSmall = json.optString("pictureSmall", "");
            person.pictureMiddle = json.optString("pictureMiddle", "");
            person.pictureLarge = json.optString("pictureLarge", "");
            person.province = json.optString("province", "");
            person.city = json.optString("city", "");
            person.country = json.optString("country", "");
        }
    }
}
