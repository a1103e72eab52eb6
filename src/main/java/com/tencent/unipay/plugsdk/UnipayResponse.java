package com.tencent.unipay.plugsdk;

/**
 * Result of a payment screen, as the payment app's service hands it back.
 */
public class UnipayResponse {
    public int resultCode = -1;
    public String resultMsg = "";
    public String resultInerCode = "";
    public int realSaveNum = 0;
    public int payChannel = -1;
    public int payState = -1;
    public int provideState = -1;
    public String extendInfo = "";
    public String payReserve1 = "";
    public String payReserve2 = "";
    public String payReserve3 = "";
}
