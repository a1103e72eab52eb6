package com.tencent.ysdk.libware.util;

import android.os.Bundle;

import java.util.HashMap;

public class BundleUtil {
    /** Every extra of a wake-up intent as text, keyed by its name. */
    public static HashMap<String, String> toExtInfo(Bundle bundle) {
        HashMap<String, String> extInfo = new HashMap<String, String>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                extInfo.put(key, String.valueOf(bundle.get(key)));
            }
        }
        return extInfo;
    }
}
