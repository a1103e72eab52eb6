/*
 * Adds subscription details to the base request's fields; each new field starts empty, false or
 * zero.
 */
package com.tencent.unipay.request;

/** Subscribes to a product. */
public class UnipaySubscribeRequest extends UnipayPayBaseRequest {
    public boolean autoPay = false;
    public String remark = "";
    public String serviceCode = "";
    public String serviceName = "";
    public int serviceType = 0;
    public String productId = "";
}
