package com.tencent.ysdk.framework.common;

/** The platforms a login can go to; None means the stored record. */
public enum ePlatform {
    None, QQ, WX
}
