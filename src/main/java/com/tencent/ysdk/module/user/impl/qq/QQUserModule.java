/*
 * Runs QQ login for the user module. The public entry points only post numbered messages to two
 * Handlers, and those Handlers do the real work. A fresh login opens the QQ SDK login UI, and its
 * result reaches LoginUiListener either directly or through onActivityResult. A stored record or a
 * wake-up record skips the UI. Every path that gets a valid record sends a QQTokenCheckRequest,
 * and QQTokenCallback then pushes tokens into the SDK, saves the record through QQUserDb, notifies
 * the UserListener and reports a stat. The shared loginRet cache is loaded lazily from the
 * database and has its ret and flag recomputed from token expiry on every getLoginRet call.
 */
package com.tencent.ysdk.module.user.impl.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.framework.FrameworkManager;
import com.tencent.ysdk.framework.request.RequestCallback;
import com.tencent.ysdk.framework.request.RequestManager;
import com.tencent.ysdk.libware.util.BundleUtil;
import com.tencent.ysdk.libware.util.Logger;
import com.tencent.ysdk.libware.util.StringUtil;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.stat.StatHelper;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.IUserModule;
import com.tencent.ysdk.module.user.impl.PersonInfoRecord;
import com.tencent.ysdk.module.user.impl.qq.db.QQUserDb;
import com.tencent.ysdk.module.user.impl.qq.request.QQTokenCheckRequest;
import com.tencent.ysdk.module.user.impl.qq.request.QQTokenCheckResponse;
import com.tencent.ysdk.module.user.impl.qq.request.QQUserInfoRequest;
import com.tencent.ysdk.module.user.impl.qq.request.QQUserInfoResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * There are two records. The cached login record is replaced by saveLoginRet, and the wake-up
 * record is replaced by parseWakeupIntent. Only doLogout sets either of them back to null.
 */
public class QQUserModule extends BaseModule implements IUserModule {
    /**
     * Same object that getLoginRet hands out and mutates; null means the next getLoginRet reloads
     * it from QQUserDb.
     */
    private QQUserLoginRet loginRet;
    /**
     * Built from a wake-up intent; read by doLaunchLogin and returned as-is by getLaunchRecord.
     */
    private QQUserLoginRet launchRet;
    private UserListener userListener;
    public static final String LOG_TAG = "YSDK_USER_QQ";
    /**
     * Stays null when no QQ app id is configured; every use checks for null, and doLogin then
     * fails with flag 1005.
     */
    private Tencent tencentSdk = null;
    private Context context = null;

    /**
     * Message 1 runs on looper 0. Both handlers are created in init, so init must run before any
     * public login, logout or query call.
     */
    private Handler loginHandler = null;
    /**
     * Messages 2 to 5 (local login, launch login, logout, user info) run here on looper 1.
     */
    private Handler localHandler = null;

    public QQUserModule() {
        super.moduleName = "user_qq";
        this.loginRet = null;
        this.launchRet = null;
        this.userListener = null;
    }

    /**
     * Carries the query start time for the stat and the open id, so the cache fallback looks up
     * the same user the request was made for.
     */
    class QueryState {
        public long timestamp = 0;
        public String openId = "";
    }

    /**
     * Maps loginType to a stat event name. Type 0 is a UI login, 1 is a local login, 2 is an auto
     * local login and 3 is a launch login; unknown values use the first-login name. Example: 2
     * gives "YSDK_User_Login_TimerLogin_QQ" with ticket "2".
     */
    private void reportLoginStat(int loginType, int retFlag, String retMsg, Map<String, String> addition, long timestamp) {
        String reportName = "";
        switch (loginType) {
            case 0:
                reportName = "YSDK_User_Login_FirstLogin_QQ";
                break;
            case 1:
                reportName = "YSDK_User_Login_LocalLogin_QQ";
                break;
            case 2:
                reportName = "YSDK_User_Login_TimerLogin_QQ";
                break;
            case 3:
                reportName = "YSDK_User_Login_LauncherLogin_QQ";
                break;
            default:
                reportName = "YSDK_User_Login_FirstLogin_QQ";
        }


        // A caller's map is filled in place; a fresh map is made only when none is passed.
        if (addition == null) {
            addition = new HashMap<String, String>();
        }

        // Any exception while adding these entries is printed and swallowed, so the report below
        // still goes out with the entries added so far.
        try {
            addition.put("ticket", "" + loginType);
            addition.put("isFirst", String.valueOf(getLoginRet().getUserType()));
            addition.put("channel", FrameworkManager.getInstance().getChannel());
            addition.put("regChannel", getLoginRet().getRegChannel());
            addition.put("offerid", FrameworkManager.getInstance().getOfferId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        StatHelper.report(reportName, retFlag, retMsg, addition, timestamp, true);
    }


    /**
     * queryState values come from the call sites. 0 is server success and 1 is a local cache hit.
     * 2 is a cache miss, 3 is no valid login and 4 is a server failure or empty person. Only 0 is
     * reported through reportSuccess.
     */
    private void reportUserInfoStat(int queryState, int retFlag, String retMsg, Map<String, String> addition, long timestamp) {
        if (addition == null) {
            addition = new HashMap<String, String>();
        }

        addition.put("ticket", "" + queryState);

        switch (queryState) {
            case 0:
                StatHelper.reportSuccess("YSDK_User_UserInfo_QQ", retFlag, retMsg, addition, timestamp, true);
                break;
            default:
                StatHelper.report("YSDK_User_UserInfo_QQ", retFlag, retMsg, addition, timestamp, true);
        }
    }

    /**
     * Converts to the public UserLoginRet first; results are dropped silently when no listener is
     * set.
     */
    private void notifyLogin(QQUserLoginRet ret) {
        if (userListener == null ||
                ret == null) {
            return;
        }
        UserLoginRet loginRet = toUserLoginRet(ret);

        userListener.OnLoginNotify(loginRet);
    }

    private void notifyRelation(UserRelationRet ret) {
        if (userListener == null ||
                ret == null) {
            return;
        }
        userListener.OnRelationNotify(ret);
    }

    /**
     * After creating the SDK and handlers, it loads the stored record and pushes its tokens into
     * the SDK. That way a previously saved session is usable without a new login.
     */
    @Override
    public void init() {
        Logger.debug(LOG_TAG, "QQUserModule init start");
        this.context = FrameworkManager.getInstance().getApplicationContext();
        String appId = FrameworkManager.getInstance().getQQAppId();

        if (!StringUtil.isEmpty(appId)) {
            this.tencentSdk = Tencent.createInstance(appId, context);
        } else {
            Logger.warn("appid or appkey may be null");
        }

        Looper loginLooper = FrameworkManager.getInstance().getLooper(0);
        this.loginHandler = new LoginMessageHandler(loginLooper);
        Looper localLooper = FrameworkManager.getInstance().getLooper(1);
        this.localHandler = new LocalMessageHandler(localLooper);

        // 初始化 loginRet
        this.loginRet = getLoginRet();
        if (loginRet != null) {
            // 设置 access_token open_id和access_token过期时间
            setTokens(loginRet.open_id,
                    loginRet.accessToken, loginRet.accessTokenExpire);
        }
        Logger.debug(LOG_TAG, "QQUserModule init start");
    }


    /**
     * An intent counts as a QQ wake-up if platformId, or platform when platformId is empty, equals
     * "qq_m", or if it carries current_uin. Otherwise null is returned.
     */
    @Override
    public WakeupRet handleIntent(Intent intent) {
        Logger.debug(LOG_TAG, "QQ handleIntent");
        if (intent == null || intent.getExtras() == null) {
            return null;
        }

        Bundle bundle = intent.getExtras();

        String platform = bundle.getString("platformId");

        if (StringUtil.isEmpty(platform)) {
            platform = bundle.getString("platform");
        }

        if ("qq_m".equals(platform)) {
            return parseWakeupIntent(intent);
        }

        String openId = bundle.getString("current_uin");

        if (!StringUtil.isEmpty(openId)) {
            return parseWakeupIntent(intent);
        }

        return null;
    }

    /**
     * openid falls back to current_uin. The WakeupRet goes to the caller, while a separate
     * QQUserLoginRet is kept in launchRet for a later loginWithLaunchRecord.
     */
    private WakeupRet parseWakeupIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        String openId = bundle.getString("openid");

        if (StringUtil.isEmpty(openId)) {
            openId = bundle.getString("current_uin");
        }


        WakeupRet ret = new WakeupRet();
        ret.platform = 1;
        ret.open_id = openId;
        ret.ext_info = BundleUtil.toExtInfo(bundle);

        QQUserLoginRet loginRet = new QQUserLoginRet();
        loginRet.platform = 1;
        loginRet.open_id = openId;

        String accessToken = bundle.getString("atoken");
        String payToken = bundle.getString("ptoken");

        // Only when both tokens are present is the launch record marked ret 0; otherwise it keeps
        // its defaults and doLaunchLogin will not check it.
        if (!StringUtil.isEmpty(accessToken) && !StringUtil.isEmpty(payToken)) {
            // Expiries are epoch seconds. Example: now 1,000,000 gives access expiry 8,776,000 (90
            // days) and pay expiry 1,518,400 (6 days).
            long nowTime = System.currentTimeMillis() / 1000;

            loginRet.accessToken = accessToken;
            // 默认为90天
            loginRet.accessTokenExpire = nowTime + 86400 * 90;
            loginRet.payToken = payToken;
            //  默认6天
            loginRet.payTokenExpire = nowTime + 86400 * 6;
            loginRet.flag = loginRet.ret = 0;
        }

        String pfKey = bundle.getString("pfKey");

        if (!StringUtil.isEmpty(pfKey)) {
            loginRet.pf_key = pfKey;
        }

        this.launchRet = loginRet;
        return ret;
    }


    /**
     * The SDK takes the remaining lifetime in seconds as a string. Example: expiry 8,776,000 at
     * now 1,000,000 passes "7776000". setTokens("", "", 0) replaces the SDK's session with empty
     * values and a negative lifetime.
     */
    private void setTokens(String openId, String accessToken, long expireTime) {
        String uid = openId;

        if (uid == null) {
            uid = "";
        }

        String aToken = accessToken;

        if (aToken == null) {
            aToken = "";
        }

        if (tencentSdk != null) {
            tencentSdk.setOpenId(uid);
            long time = expireTime - (System.currentTimeMillis() / 1000);
            tencentSdk.setAccessToken(aToken, "" + time);
        }
    }

    /**
     * Appends two tokens, type 1 for access and type 2 for pay, each with its expiry in seconds; a
     * null input gets no tokens.
     */
    private UserLoginRet toUserLoginRet(QQUserLoginRet ret) {
        Logger.debug(LOG_TAG, "QQUserLoginRet2UserLoginRet");
        UserLoginRet loginRet = new UserLoginRet(ret);
        loginRet.platform = 1;

        if (ret != null) {
            UserToken token = new UserToken();
            token.type = 1;
            token.value = ret.accessToken;
            token.expiration = ret.accessTokenExpire;

            loginRet.token.add(token);

            token = new UserToken();
            token.type = 2;
            token.value = ret.payToken;
            token.expiration = ret.payTokenExpire;

            loginRet.token.add(token);
        }

        return loginRet;
    }

    private QQUserLoginRet loadLastLoginRet() {
        Logger.debug(LOG_TAG, "read Last QQUserLoginRet Form DB");
        return QQUserDb.readLastLoginRet();
    }

    /**
     * The cache and the database get the same object, so later in-memory changes to it are not
     * written back until the next save.
     */
    private void saveLoginRet(QQUserLoginRet ret) {
        Logger.debug(LOG_TAG, "save QQUserLoginRet To DB");
        this.loginRet = ret;
        QQUserDb.saveLoginRet(this.loginRet);
    }


    /**
     * Runs on loginHandler. loginType 0 makes the eventual stat a first-login report, and the UI
     * result arrives in LoginUiListener.
     */
    private void doLogin() {
        if (tencentSdk != null) {
            setTokens("", "", 0);

            Activity act = FrameworkManager.getInstance().getActivity();
            final LoginContext ctx = new LoginContext();
            ctx.startTime = System.currentTimeMillis();
            ctx.loginType = 0;
            tencentSdk.login(act, "all", new LoginUiListener(ctx));
        } else {
            QQUserLoginRet ret = new QQUserLoginRet();
            ret.platform = 1;
            ret.flag = 1005;
            ret.ret = 1;
            ret.msg = "qq sdk init failed";

            notifyLogin(ret);
            reportLoginStat(0, ret.flag, ret.msg, null, System.currentTimeMillis());
        }
    }

    private class LoginMessageHandler extends Handler {
        public LoginMessageHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    doLogin();
                    break;
            }
        }
    }


    /**
     * Calling getLoginRet refreshes ret by expiry first, so a near-expired record fails here
     * without a request. loginType 2 makes QQTokenCallback stay silent on server error codes 1 to
     * 3.
     */
    private void doAutoLocalLogin() {
        QQUserLoginRet loginRet = getLoginRet();
        // 本地记录已经登录了
        if ((loginRet != null)
                && (loginRet.ret == 0)) {
            final LoginContext ctx = new LoginContext();
            ctx.loginRet = loginRet;
            ctx.startTime = System.currentTimeMillis();
            ctx.loginType = 2;

            final QQTokenCallback callback = new QQTokenCallback(ctx);

            final QQTokenCheckRequest request = new QQTokenCheckRequest(loginRet, callback);

            RequestManager.getInstance().execute(request);
        } else {
            QQUserLoginRet ret = new QQUserLoginRet();
            ret.platform = 1;
            ret.flag = -2;
            ret.ret = 1;
            ret.msg = "qq local token invalid";
            notifyLogin(ret);

            reportLoginStat(2, ret.flag, ret.msg, null, System.currentTimeMillis());

        }
    }

    /**
     * Same flow as doAutoLocalLogin but with loginType 1, so every token-check failure is
     * notified.
     */
    private void doLocalLogin() {
        QQUserLoginRet loginRet = getLoginRet();

        // 本地记录已经登录了
        if ((loginRet != null)
                && (loginRet.ret == 0)) {
            final LoginContext ctx = new LoginContext();
            ctx.loginRet = loginRet;
            ctx.startTime = System.currentTimeMillis();
            ctx.loginType = 1;

            final QQTokenCallback callback = new QQTokenCallback(ctx);

            final QQTokenCheckRequest request = new QQTokenCheckRequest(loginRet, callback);

            RequestManager.getInstance().execute(request);
        } else {
            QQUserLoginRet ret = new QQUserLoginRet();
            ret.platform = 1;
            ret.flag = -2;
            ret.ret = 1;
            ret.msg = "qq local token invalid";

            notifyLogin(ret);

            reportLoginStat(1, ret.flag, ret.msg, null, System.currentTimeMillis());

        }

    }

    /**
     * A launch record with ret 0 but a platform other than 1 does nothing: no request, no
     * notification, no stat.
     */
    private void doLaunchLogin() {
        QQUserLoginRet ret = this.launchRet;

        if ((ret != null)
                && (ret.ret == 0)) {
            if (ret.platform == 1) {
                checkToken(ret);
            }
        } else {
            QQUserLoginRet loginRet = new QQUserLoginRet();
            loginRet.platform = 1;
            loginRet.flag = -2;
            loginRet.ret = 1;
            loginRet.msg = "qq launch token invalid";

            notifyLogin(loginRet);

            reportLoginStat(3, loginRet.flag, loginRet.msg, null, System.currentTimeMillis());

        }
    }

    /**
     * Uses the cached open id and access token; failure is reported as ticket 3 with flag -2 and
     * no message set.
     */
    private void doQueryUserInfo() {
        QQUserLoginRet loginRet = getLoginRet();

        if ((loginRet != null)
                && (loginRet.ret == 0)) {
            final QueryState query = new QueryState();
            query.timestamp = System.currentTimeMillis();
            query.openId = loginRet.open_id;

            final UserInfoCallback callback = new UserInfoCallback(query);

            final QQUserInfoRequest request = new QQUserInfoRequest(loginRet.open_id, loginRet.accessToken,
                    callback);

            RequestManager.getInstance().execute(request);
        } else {
            UserRelationRet ret = new UserRelationRet();
            ret.info_type = 1;
            ret.platform = 1;
            ret.flag = -2;
            ret.ret = 1;

            notifyRelation(ret);

            reportUserInfoStat(3, ret.flag, ret.msg, null, System.currentTimeMillis());
        }
    }


    /**
     * For message 2, only a non-null Boolean true picks auto local login; any other obj, including
     * null, runs a plain local login.
     */
    private class LocalMessageHandler extends Handler {

        public LocalMessageHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if ((msg.obj instanceof Boolean) && (Boolean) msg.obj) {
                        Logger.info(LOG_TAG, "localLoginAsync is auto!!!");
                        doAutoLocalLogin();

                    } else {
                        Logger.info(LOG_TAG, "localLoginAsync is not auto!!!");
                        doLocalLogin();
                    }
                    break;
                case 3:
                    doLaunchLogin();
                    break;
                case 4:
                    doLogout();
                    break;
                case 5:
                    doQueryUserInfo();
                    break;
            }
        }
    }

    /**
     * Besides loading lazily, this rewrites ret and flag on the shared object at every call, with
     * expiries in seconds. An access token within one day of expiry gives 1006, else a pay token
     * within 12 hours gives 1007, else 0. Example: now 1,000,000 and access expiry 1,050,000 gives
     * 1,000,000 > 963,600, so 1006.
     */
    private QQUserLoginRet getLoginRet() {
        Logger.debug(LOG_TAG, "getQQUserLoginRet");

        // 如果缓存对象未null
        if (loginRet == null) {
            loginRet = loadLastLoginRet();
        }

        long nowTime = System.currentTimeMillis() / 1000;

        // 检查是否快过期了
        if (nowTime > (loginRet.accessTokenExpire - 86400)) {
            loginRet.ret = 1;
            loginRet.flag = 1006;
        } else if (nowTime > (loginRet.payTokenExpire - 43200)) {
            loginRet.ret = 1;
            loginRet.flag = 1007;
        } else {
            loginRet.ret = 0;
            loginRet.flag = 0;
        }

        return loginRet;
    }


    /**
     * Clears both records and the database, so the next getLoginRet reloads from an empty store;
     * the SDK logout is called only while its session is valid.
     */
    private void doLogout() {
        this.loginRet = null;
        this.launchRet = null;
        QQUserDb.clear();

        if ((tencentSdk != null)
                && (tencentSdk.isSessionValid())) {
            // 清楚sdk缓存的数据
            tencentSdk.logout(this.context);
        }
    }

    /*
     * sdk actys call back
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes are handed to the SDK; the result goes to a new
        // LoginUiListener with loginType 0, like doLogin.
        if ((requestCode == 11101) || (requestCode == 10102)) {
            if (tencentSdk != null) {
                setTokens("", "", 0);
            }

            final LoginContext ctx = new LoginContext();
            ctx.startTime = System.currentTimeMillis();
            ctx.loginType = 0;

            Tencent.handleResultData(data, new LoginUiListener(ctx));
        }
    }

    @Override
    public void setUserListener(UserListener listener) {
        Logger.debug("YSDK_DOCTOR", "QQ OK-setUserListener");

        this.userListener = listener;
    }

    @Override
    public void loginWithLocalRecord(boolean isAuto) {
        Logger.debug("YSDK_DOCTOR", "QQ OK-loginWithLocalRecord");

        Message msg = new Message();
        msg.what = 2;
        msg.obj = isAuto;

        this.localHandler.sendMessage(msg);
    }

    @Override
    public void login() {
        Logger.debug("YSDK_DOCTOR", "QQ OK-login");


        Message msg = new Message();
        msg.what = 1;

        this.loginHandler.sendMessage(msg);
    }

    @Override
    public void logout() {
        Logger.debug("YSDK_DOCTOR", "QQ OK-logout");

        Message msg = new Message();
        msg.what = 4;

        this.localHandler.sendMessage(msg);
    }

    @Override
    public void loginWithLaunchRecord() {
        Logger.debug("YSDK_DOCTOR", "QQ OK-loginWithLaunchRecord");

        Message msg = new Message();
        msg.what = 3;

        this.localHandler.sendMessage(msg);
    }

    @Override
    public UserLoginRet getLoginRecord() {
        Logger.debug("YSDK_DOCTOR", "QQ OK-getLoginRecord");

        return toUserLoginRet(getLoginRet());
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        return this.launchRet;
    }

    @Override
    public void queryUserInfo() {
        Logger.debug("YSDK_DOCTOR", "QQ OK-queryUserInfo");
        Message msg = new Message();
        msg.what = 5;

        this.localHandler.sendMessage(msg);
    }


    /**
     * loginType 3 selects the launcher-login stat name; the record is saved only if the check
     * succeeds.
     */
    private void checkToken(final QQUserLoginRet ret) {
        final LoginContext ctx = new LoginContext();
        ctx.loginRet = ret;
        ctx.startTime = System.currentTimeMillis();
        ctx.loginType = 3;
        final QQTokenCallback callback = new QQTokenCallback(ctx);

        final QQTokenCheckRequest request = new QQTokenCheckRequest(ret, callback);

        RequestManager.getInstance().execute(request);
    }


    /**
     * Each instance keeps the LoginContext of one login attempt, so the stat type and start time
     * carry through to the token check.
     */
    private class LoginUiListener implements IUiListener {
        private LoginContext loginState;

        public LoginUiListener(LoginContext ctx) {
            this.loginState = ctx;
        }

        @Override
        public void onCancel() {
            Logger.info("QQLoginCallback onCancel");
            QQUserLoginRet ret = new QQUserLoginRet();
            ret.platform = 1;
            ret.flag = 1001;
            ret.ret = 1;
            ret.msg = "qq login user canceled";

            notifyLogin(ret);
            reportLoginStat(loginState.loginType, ret.flag, ret.msg, null, loginState.startTime);
        }

        /**
         * All six JSON keys are required; a missing one throws JSONException, which gives flag
         * 1008 with the exception text. An empty access token gives flag 1000 and leaves the token
         * and its expiry unset, but the pay token and pf fields are still filled.
         */
        private QQUserLoginRet getQQLoginRet(JSONObject objs) {
            QQUserLoginRet ret = null;
            int errorFlag = 0;
            String accessToken = "";
            long expiresIn = 0;
            String payToken = "";
            String openId = "";
            String pf = "";
            String pfKey = "";
            long nowTime = System.currentTimeMillis() / 1000;


            try {
                openId = objs.getString("openid");
                accessToken = objs.getString("access_token");
                // Seconds; example: "7776000" at now 1,000,000 gives accessTokenExpire 8,776,000.
                expiresIn = Integer.parseInt(objs.getString("expires_in"));
                payToken = objs.getString("pay_token");
                pf = objs.getString("pf");
                pfKey = objs.getString("pfkey");
                ret = new QQUserLoginRet();
                ret.platform = 1;
                ret.open_id = openId;

                // 返回的ac为空判定为错误
                if ((accessToken == null)
                        || (accessToken.equals(""))) {
                    errorFlag = 1000;
                }


                if (errorFlag != 0) {

                    ret.ret = 1;
                    ret.flag = errorFlag;
                } else {
                    ret.ret = 0;
                    ret.flag = 0;

                    ret.accessToken = accessToken;
                    ret.accessTokenExpire = nowTime + expiresIn;
                }

                ret.payToken = payToken;
                // The pay token lifetime is fixed at 6 days (518,400 s) whatever the SDK returned.
                ret.payTokenExpire = nowTime + (6 * 24 * 60 * 60);
                ret.pf = pf;
                ret.pf_key = pfKey;
                // Milliseconds, unlike the expiry fields, which are seconds.
                ret.create_timestamp = System.currentTimeMillis();

            } catch (JSONException e) {

                e.printStackTrace();


                ret = new QQUserLoginRet();
                ret.platform = 1;
                ret.ret = 1;
                ret.flag = 1008;
                ret.msg = e.toString();
            }
            return ret;
        }


        @Override
        public void onComplete(Object arg0) {
            Logger.info("QQLoginCallback onComplete");

            // A non-JSON result is only reported as flag 1008; the listener is not notified.
            if (!(arg0 instanceof JSONObject)) {
                Logger.info("QQLoginCallback onComplete ，arg0 instanceof JSONObject ");
                reportLoginStat(loginState.loginType, 1008, "QQLoginCallback onComplete ，arg0 instanceof JSONObject ", null, loginState.startTime);
            } else {


                JSONObject json = (JSONObject) arg0;

                QQUserLoginRet ret = getQQLoginRet(json);

                if (ret != null) {
                    switch (ret.ret) {
                        // Reuses loginState, so QQTokenCallback reports with this attempt's
                        // loginType and startTime.
                        case 0: // 认为是登录成功
                            loginState.loginRet = ret;

                            final QQTokenCallback callback = new QQTokenCallback(loginState);

                            final QQTokenCheckRequest request = new QQTokenCheckRequest(ret, callback);

                            RequestManager.getInstance().execute(request);

                            break;
                        default: // 登录失败
                            notifyLogin(ret);

                            reportLoginStat(loginState.loginType, ret.flag, ret.msg, null, loginState.startTime);

                            break;
                    }
                }

            }
        }


        @Override
        public void onError(UiError error) {
            // The SDK's error code and detail are kept in msg; flag 1002 is reported.
            QQUserLoginRet ret = new QQUserLoginRet();
            ret.platform = 1;
            ret.flag = 1002;
            ret.ret = 1;
            ret.msg = "QQLoginCallback onError " + error.errorCode + " " + error.errorDetail;

            notifyLogin(ret);

            reportLoginStat(loginState.loginType, 1002, ret.msg, null, loginState.startTime);
        }
    }

    /**
     * loginRet is the record under check, startTime is in milliseconds for the stat, and loginType
     * (0 to 3) picks the stat name and the silent auto-login rule.
     */
    protected class LoginContext {
        public QQUserLoginRet loginRet;
        public long startTime;
        public int loginType;
    }


    private class QQTokenCallback implements RequestCallback {
        private LoginContext loginState;

        public QQTokenCallback(LoginContext ctx) {
            this.loginState = ctx;
        }

        /**
         * On success, pf, pf_key, regChannel and userType from the server are merged into the
         * record before it is saved and notified. A failure edits loginState.loginRet in memory
         * only. When that is the cached object, the next getLoginRet overwrites its ret and flag
         * again from expiry.
         */
        public void handleTokenResponse(QQTokenCheckResponse rsp) {
            QQUserLoginRet ret = this.loginState.loginRet;

            if (rsp.ret == 0) {
                ret.pf = rsp.pf;
                ret.pf_key = rsp.pfKey;
                ret.setRegChannel(rsp.regChannel);
                ret.setUserType(rsp.userType);

                // 设置qq sdk的ac
                setTokens(ret.open_id, ret.accessToken,
                        ret.accessTokenExpire);

                //登录成功 存储返回结果
                saveLoginRet(ret);
                //登录成功回调
                notifyLogin(this.loginState.loginRet);

                HashMap<String, String> additions = new HashMap<String, String>();
                additions.put("isFirst", String.valueOf(rsp.userType));

                reportLoginStat(this.loginState.loginType, ret.flag, ret.msg, additions, this.loginState.startTime);
            } else if ((this.loginState.loginType == 2) && ((rsp.errorCode == 1) || (rsp.errorCode == 2) || (rsp.errorCode == 3))) {
                // 自动登录检查token失败，错误码为1、2、3时不通知Callback
                return;
            } else {
                ret.ret = 1;
                ret.flag = 6;
                ret.msg = rsp.msg;

                notifyLogin(this.loginState.loginRet);

                reportLoginStat(this.loginState.loginType, ret.flag, ret.msg, null, this.loginState.startTime);
            }
        }

        @Override
        public void onResponse(Object responseObject) {
            // The cast assumes RequestManager delivers a QQTokenCheckResponse for this request.
            handleTokenResponse((QQTokenCheckResponse) responseObject);
        }
    }

    private class UserInfoCallback implements RequestCallback {
        private QueryState queryState;

        public UserInfoCallback(QueryState query) {
            this.queryState = query;
        }

        /**
         * Builds one UserRelationRet and always notifies it at the end. Server error codes 1 to 3
         * fall back to the locally cached person for the queried open id; a cached entry with an
         * empty open id counts as a miss.
         */
        public void handleUserInfoResponse(QQUserInfoResponse rsp) {
            UserRelationRet ret = new UserRelationRet();
            ret.info_type = 1;
            ret.platform = 1;

            if (rsp.ret == 0) {
                if (rsp.person != null) {
                    ret.ret = 0;
                    ret.flag = 0;
                    ret.msg = "qq query user info succ!";

                    ret.persons.add(rsp.person);

                    reportUserInfoStat(0, ret.flag, ret.msg, null, this.queryState.timestamp);
                } else {
                    ret.ret = 1;
                    ret.flag = 3007;
                    ret.msg = rsp.toString();

                    reportUserInfoStat(4, ret.flag, ret.msg, null, this.queryState.timestamp);
                }
            } else if ((1 == rsp.errorCode) || (2 == rsp.errorCode) || (3 == rsp.errorCode)) {
                // 本地查找
                PersonInfoRecord info = QQUserDb.queryUserInfo(this.queryState.openId);

                if ((info == null)
                        || (StringUtil.isEmpty(info.openId))) {
                    ret.ret = 1;
                    ret.flag = 6;
                    ret.msg = "qq query user info from local cache failed!" + rsp.toString();

                    reportUserInfoStat(2, ret.flag, ret.msg, null, this.queryState.timestamp);
                } else {
                    ret.ret = 0;
                    ret.flag = 0;
                    ret.msg = "qq query user info succ from local cache!";

                    ret.persons.add(info);
                    reportUserInfoStat(1, ret.flag, ret.msg, null, this.queryState.timestamp);
                }

            } else {
                ret.ret = 1;
                ret.flag = 6;
                ret.msg = rsp.toString();


                reportUserInfoStat(4, ret.flag, ret.msg, null, this.queryState.timestamp);

            }
            // Reached from every branch, so the listener gets exactly one relation result per
            // response.
            notifyRelation(ret);
        }

        @Override
        public void onResponse(Object responseObject) {
            handleUserInfoResponse((QQUserInfoResponse) responseObject);
        }
    }
}
