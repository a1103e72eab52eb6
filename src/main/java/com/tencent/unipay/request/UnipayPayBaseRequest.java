package com.tencent.unipay.request;

/**
 * What every request to the payment app carries: the offer, the user's session, the amount and
 * how the payment screen shows it.
 */
public class UnipayPayBaseRequest {
    public String offerId = "";
    public String openId = "";
    public String openKey = "";
    public String sessionId = "";
    public String sessionType = "";
    public String zoneId = "";
    public String pf = "";
    public String pfKey = "";
    public String acctType = "";
    public String saveValue = "";
    public boolean isCanChange = true;
    public int resId = 0;
    public byte[] resData = null;
    public String reserv = "";
    public int mallType = 0;
    public String h5Url = "";
    public ExtendInfo extendInfo = new ExtendInfo();
    public MPInfo mpInfo = new MPInfo();

    /** How the amount is shown. */
    public static class ExtendInfo {
        public String unit = "";
        public boolean isShowNum = true;
        public boolean isShowListOtherNum = true;
    }

    /** Channel and discount details. */
    public static class MPInfo {
        public String payChannel = "";
        public String discountType = "";
        public String discountUrl = "";
        public String discoutId = "";
        public String drmInfo = "";
        public String extras = "";
    }
}
