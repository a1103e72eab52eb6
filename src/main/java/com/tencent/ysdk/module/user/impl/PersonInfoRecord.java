package com.tencent.ysdk.module.user.impl;

import com.tencent.ysdk.module.user.PersonInfo;

/** A person as the local cache holds it: the last answer the SDK server gave for its open id. */
public class PersonInfoRecord extends PersonInfo {
}
