package com.tencent.unipay.request;

/** Buys goods sold under a token the game's server issued. */
public class UnipayGoodsRequest extends UnipayPayBaseRequest {
    public String goodsTokenUrl = "";
    public String prodcutId = "";
    public int tokenType = 0;
}
