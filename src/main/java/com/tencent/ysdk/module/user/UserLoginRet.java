package com.tencent.ysdk.module.user;

import java.util.Vector;

/**
 * A login result: ret 0 and flag 0 when it holds a valid login, the platform (1 QQ, 2 WeChat),
 * the user and its tokens by type.
 */
public class UserLoginRet {
    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    /** Milliseconds. */
    public long create_timestamp;
    public Vector<UserToken> token = new Vector<UserToken>();
    private int userType;
    private String regChannel = "";

    public UserLoginRet() {
    }

    /** A copy of ret; null gives an empty record. */
    public UserLoginRet(UserLoginRet ret) {
        copyFrom(ret);
    }

    /** Makes this record a copy of other; null leaves it as it is. */
    public void copyFrom(UserLoginRet other) {
        if (other == null) {
            return;
        }
        ret = other.ret;
        flag = other.flag;
        msg = other.msg;
        platform = other.platform;
        open_id = other.open_id;
        pf = other.pf;
        pf_key = other.pf_key;
        create_timestamp = other.create_timestamp;
        token = new Vector<UserToken>(other.token);
        userType = other.userType;
        regChannel = other.regChannel;
    }

    private String getToken(int type) {
        for (UserToken item : token) {
            if (item.type == type) {
                return item.value;
            }
        }
        return "";
    }

    public String getAccessToken() {
        return getToken(1);
    }

    public String getPayToken() {
        return getToken(2);
    }

    public String getRefreshToken() {
        return getToken(3);
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getRegChannel() {
        return regChannel;
    }

    public void setRegChannel(String regChannel) {
        this.regChannel = regChannel;
    }

    @Override
    public String toString() {
        return "ret : " + ret + "\n" + "flag : " + flag + "\n" + "msg : " + msg + "\n" + "platform : " + platform + "\n"
                + "open_id : " + open_id + "\n" + "pf : " + pf + "\n" + "pf_key : " + pf_key + "\n"
                + "user_type : " + userType + "\n";
    }
}
