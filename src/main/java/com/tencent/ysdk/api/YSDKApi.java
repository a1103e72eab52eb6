package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.ysdk.framework.FrameworkManager;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.util.Logger;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.qq.QQUserModule;

/**
 * The SDK's facade for the game. onCreate starts it: the framework with the game's activity, then
 * the QQ user module. Calls go to the module of their platform; this project has no WeChat
 * module, so a WeChat login or query is answered with a failure at once.
 */
public class YSDKApi {
    private static final String LOG_TAG = "YSDKApi";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static QQUserModule qqUserModule;
    private static UserListener userListener;

    public static void onCreate(Activity activity) {
        FrameworkManager.getInstance().init(activity);
        userListener = null;
        qqUserModule = new QQUserModule();
        qqUserModule.init();
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
        qqUserModule.setUserListener(listener);
    }

    /** None logs in automatically with the stored record; QQ opens the QQ sign-in. */
    public static void login(ePlatform platform) {
        switch (platform) {
            case None:
                qqUserModule.loginWithLocalRecord(true);
                break;
            case QQ:
                qqUserModule.login();
                break;
            default:
                UserLoginRet ret = new UserLoginRet();
                ret.platform = 2;
                ret.flag = weChatFlag();
                ret.msg = "wechat login is not available";
                if (userListener != null) {
                    userListener.OnLoginNotify(ret);
                }
        }
    }

    /** 2000 when WeChat is not installed, else 2004: this project has no WeChat module. */
    private static int weChatFlag() {
        try {
            FrameworkManager.getInstance().getApplicationContext().getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return 2004;
        } catch (PackageManager.NameNotFoundException e) {
            return 2000;
        }
    }

    /**
     * A QQ wake-up that carries tokens logs in with them, and the outcome comes by OnLoginNotify.
     * One without tokens is told by OnWakeupNotify: flag 0 while the stored login is valid, so the
     * game goes on with it, else 3001.
     */
    public static void handleIntent(Intent intent) {
        WakeupRet ret = qqUserModule.handleIntent(intent);
        if (ret == null) {
            return;
        }
        if (qqUserModule.getLaunchRecord().ret == 0) {
            qqUserModule.loginWithLaunchRecord();
            return;
        }
        ret.flag = qqUserModule.getLoginRecord().ret == 0 ? 0 : 3001;
        if (userListener != null) {
            userListener.OnWakeupNotify(ret);
        }
    }

    /** Fills ret with the stored QQ login record. */
    public static void getLoginRecord(UserLoginRet ret) {
        ret.copyFrom(qqUserModule.getLoginRecord());
    }

    public static void queryUserInfo(ePlatform platform) {
        if (platform == ePlatform.QQ) {
            qqUserModule.queryUserInfo();
        } else if (userListener != null) {
            UserRelationRet ret = new UserRelationRet();
            ret.platform = 2;
            ret.flag = weChatFlag();
            ret.msg = "wechat user info is not available";
            userListener.OnRelationNotify(ret);
        }
    }

    public static void logout() {
        qqUserModule.logout();
    }

    public static String getChannelId() {
        return FrameworkManager.getInstance().getChannel();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        qqUserModule.onActivityResult(requestCode, resultCode, data);
    }

    /** The resumed activity is the one later sign-ins open from. */
    public static void onResume(Activity activity) {
        FrameworkManager.getInstance().setActivity(activity);
    }

    public static void onPause(Activity activity) {
        Logger.debug(LOG_TAG, "onPause " + activity);
    }

    public static void onStop(Activity activity) {
        Logger.debug(LOG_TAG, "onStop " + activity);
    }

    /** A destroyed activity is no longer offered to sign-ins. */
    public static void onDestroy(Activity activity) {
        if (FrameworkManager.getInstance().getActivity() == activity) {
            FrameworkManager.getInstance().setActivity(null);
        }
    }
}
