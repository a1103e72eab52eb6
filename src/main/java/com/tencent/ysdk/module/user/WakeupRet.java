package com.tencent.ysdk.module.user;

import java.util.HashMap;

/** The game was woken up by a platform app: who for, and the intent's extras. */
public class WakeupRet {
    public int flag = -1;
    public String msg = "";
    public int platform;
    public String open_id = "";
    public HashMap<String, String> ext_info = new HashMap<String, String>();
}
