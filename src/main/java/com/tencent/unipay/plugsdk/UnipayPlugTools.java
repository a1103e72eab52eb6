package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the payment app (package com.tencent.unipay), whose service the API binds, is
 * installed.
 */
public class UnipayPlugTools {
    static final String UNIPAY_PACKAGE = "com.tencent.unipay";

    private final Context context;

    public UnipayPlugTools(Context context) {
        this.context = context;
    }

    public static boolean isInstalledTencentUnipay(Context context) {
        try {
            context.getPackageManager().getPackageInfo(UNIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The payment app picks its test or release servers from the env that the API passes on
     * with setEnv, so the plug-in side has no address of its own to set.
     */
    public void setUrlForTest() {
    }

    public boolean checkUnipayAPP() {
        return isInstalledTencentUnipay(context);
    }
}
