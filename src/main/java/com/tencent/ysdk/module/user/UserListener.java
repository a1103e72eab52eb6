package com.tencent.ysdk.module.user;

/** What the game hears of logins, wake-ups and user info queries. */
public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(UserRelationRet relationRet);
}
