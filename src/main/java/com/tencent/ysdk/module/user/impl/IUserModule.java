/*
 * Declares what a platform login module offers: taking wake-up intents and activity results,
 * setting the listener that hears its outcomes, logging in fresh or from a stored or launch
 * record, logging out, and querying user info.
 */
package com.tencent.ysdk.module.user.impl;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

/** A platform's login module, as YSDKApi drives it. */
public interface IUserModule {
    WakeupRet handleIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setUserListener(UserListener listener);

    void loginWithLocalRecord(boolean isAuto);

    void login();

    void logout();

    void loginWithLaunchRecord();

    UserLoginRet getLoginRecord();

    UserLoginRet getLaunchRecord();

    void queryUserInfo();
}
