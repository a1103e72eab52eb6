package com.tencent.unipay.request;

/** The logged-in user that init hands to the payment app. */
public class UnipayUserInfo {
    public String openId = "";
    public String openKey = "";
    public String sessionId = "";
    public String sessionType = "";
    public String zoneId = "";
    public String pf = "";
    public String pfKey = "";
}
