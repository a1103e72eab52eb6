package com.tencent.ysdk.module.user;

/** A user's profile as the SDK server gives it. */
public class PersonInfo {
    public String openId = "";
    public String nickName = "";
    public String gender = "";
    public String pictureSmall = "";
    public String pictureMiddle = "";
    public String pictureLarge = "";
    public String province = "";
    public String city = "";
    public String country = "";
}
