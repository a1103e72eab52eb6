package com.tencent.ysdk.module.user;

/** A token of a login: type 1 access, 2 pay, 3 refresh; expiration in epoch seconds. */
public class UserToken {
    public int type;
    public String value = "";
    public long expiration;
}
