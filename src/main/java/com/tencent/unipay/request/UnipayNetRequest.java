package com.tencent.unipay.request;

/** A network request to the payment app, named by its reqType. */
public class UnipayNetRequest extends UnipayPayBaseRequest {
    public String reqType = "";
}
