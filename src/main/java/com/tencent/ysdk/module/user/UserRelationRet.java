package com.tencent.ysdk.module.user;

import java.util.Vector;

/** The answer to a user info query: ret 0 and flag 0 with the persons found, else the failure. */
public class UserRelationRet {
    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public int platform;
    public int info_type;
    public Vector<PersonInfo> persons = new Vector<PersonInfo>();
}
