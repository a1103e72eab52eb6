package com.tencent.ysdk.framework.request;

/** Gets the parsed answer of an HttpRequest. */
public interface RequestCallback {
    void onResponse(Object responseObject);
}
