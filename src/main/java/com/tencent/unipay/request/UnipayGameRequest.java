package com.tencent.unipay.request;

/** Buys game currency. */
public class UnipayGameRequest extends UnipayPayBaseRequest {
}
