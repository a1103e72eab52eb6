package com.tencent.unipay.request;

/** Opens or renews a monthly service. */
public class UnipayMonthRequest extends UnipayPayBaseRequest {
    public boolean autoPay = false;
    public String remark = "";
    public String serviceCode = "";
    public String serviceName = "";
    public int serviceType = 0;
}
