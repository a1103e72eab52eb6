/*
 * Holds the QQ login record: it adds access and pay tokens, with expiry times in epoch seconds, to
 * the base record and sets platform to 1. toString appends these and the register channel after
 * the base text.
 */
package com.tencent.ysdk.module.user.impl.qq;

import com.tencent.ysdk.module.user.UserLoginRet;

public class QQUserLoginRet extends UserLoginRet {
    public String accessToken = "";
    public long accessTokenExpire = 0;
    public String payToken = "";
    public long payTokenExpire = 0;

    public QQUserLoginRet() {
        super.platform = 1;
    }

    @Override
    public String toString() {
        String msg = "QQUserLoginRet : \n";
        msg = msg + super.toString();

        msg = msg + "access_token : " + this.accessToken + "\n";
        msg = msg + "access_token_expire : " + this.accessTokenExpire + "\n";
        msg = msg + "pay_token :" + this.payToken + "\n";
        msg = msg + "pay_token_expire" + this.payTokenExpire + "\n";
        msg = msg + "regChannel" + getRegChannel() + "\n";
        return msg;
    }
}
