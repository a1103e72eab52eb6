package com.tencent.unipay.plugsdk;

import android.util.Base64;

/**
 * Base64 for the resData that an H5 page sends; a text that is not Base64 gives null.
 */
public class APBase64 {
    public static byte[] decode(String data) {
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
