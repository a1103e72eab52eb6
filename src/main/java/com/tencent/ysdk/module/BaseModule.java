package com.tencent.ysdk.module;

/** A module of the SDK, named, and set going by init once the framework is up. */
public abstract class BaseModule {
    protected String moduleName = "";

    public abstract void init();
}
