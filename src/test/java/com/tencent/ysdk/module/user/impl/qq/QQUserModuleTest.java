/*
 * Runs QQUserModule under Robolectric against a local SdkServer and checks each outcome through
 * the UserListener notices it sends. All notices go into one blocking queue, and next() waits for
 * the next notice and checks its type. startModule() makes a second module over the same store to
 * show what a fresh module reads back. Stopping the server shows which calls then fail and which
 * fall back to local data.
 */
package com.tencent.ysdk.module.user.impl.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.FrameworkManager;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.qq.db.QQUserDb;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class QQUserModuleTest {
    /**
     * A blocking queue lets the test wait, with a timeout, for notices that arrive after the call
     * has returned.
     */
    private final BlockingQueue<Object> notices = new LinkedBlockingQueue<Object>();
    private QQUserModule module;

    private final UserListener listener = new UserListener() {
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            notices.add(ret);
        }

        @Override
        public void OnWakeupNotify(WakeupRet ret) {
            notices.add(ret);
        }

        @Override
        public void OnRelationNotify(UserRelationRet relationRet) {
            notices.add(relationRet);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The server starts before the framework and the module, so the module's first calls find
        // it running.
        SdkServer.start();
        FrameworkManager.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        module = startModule();
    }

    private QQUserModule startModule() {
        QQUserModule started = new QQUserModule();
        started.init();
        started.setUserListener(listener);
        return started;
    }

    private <T> T next(Class<T> type) throws InterruptedException {
        // On timeout poll returns null, which fails isInstance with the message null instead of
        // hanging.
        Object notice = notices.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(notice), type.isInstance(notice));
        return type.cast(notice);
    }

    private UserLoginRet login() throws InterruptedException {
        module.login();
        UserLoginRet ret = next(UserLoginRet.class);
        assertEquals(ret.msg, 0, ret.flag);
        return ret;
    }

    private void signInResult(Intent data, int expectedFlag) throws InterruptedException {
        // 11101 is the request code these sign-in results are fed under; each failing case below
        // also keeps ret at 1.
        module.onActivityResult(11101, Activity.RESULT_OK, data);
        UserLoginRet ret = next(UserLoginRet.class);
        assertEquals(ret.msg, expectedFlag, ret.flag);
        assertEquals(1, ret.ret);
    }

    private static Intent response(String openId, String accessToken) throws Exception {
        // Builds the key_response extra a sign-in returns, with the given open id and access token
        // and fixed values for the other fields.
        JSONObject json = new JSONObject().put("openid", openId).put("access_token", accessToken)
                .put("expires_in", "7776000").put("pay_token", "P").put("pf", "pf").put("pfkey", "K");
        return new Intent().putExtra("key_response", json.toString());
    }

    @Test
    public void qqLoginIsCheckedSavedAndNotified() throws Exception {
        UserLoginRet first = login();
        assertEquals(1, first.platform);
        assertFalse(first.getAccessToken().isEmpty());
        assertFalse(first.getPayToken().isEmpty());
        assertEquals(FrameworkManager.getInstance().getChannel(), first.getRegChannel());
        // the user is registered by its first check, so a second login is no longer a first one
        assertEquals(0, login().getUserType());

        // A fresh module reads the saved login back, which shows the record was stored and not
        // only kept in memory.
        UserLoginRet stored = startModule().getLoginRecord();
        assertEquals(first.open_id, stored.open_id);
        assertEquals(0, stored.ret);
        assertEquals("openmobile_android", stored.pf);
    }

    @Test
    public void signInResultsComeThroughOnActivityResult() throws Exception {
        // Each bad result gets its own flag: no intent gives 1001, an error code 1002, a response
        // with only openid 1008, an empty access token 1000, and a token the server rejects 6.
        signInResult(null, 1001);
        signInResult(new Intent().putExtra("key_error_code", -6), 1002);
        signInResult(new Intent().putExtra("key_response", "{\"openid\":\"A\"}"), 1008);
        signInResult(response("A", ""), 1000);
        signInResult(response("A", "FORGED"), 6);
        String openId = login().open_id;
        // Request code 10102 is accepted too, and the real token from the login record passes.
        module.onActivityResult(10102, Activity.RESULT_OK,
                response(openId, module.getLoginRecord().getAccessToken()));
        assertEquals(0, next(UserLoginRet.class).flag);
        // An unrelated request code produces no notice at all, which a short wait confirms.
        module.onActivityResult(1, Activity.RESULT_OK, null);
        assertNull(notices.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void localRecordLoginFollowsExpiryAndServer() throws Exception {
        // With no stored record, the local login fails at once with -2.
        module.loginWithLocalRecord(false);
        assertEquals(-2, next(UserLoginRet.class).flag);
        login();
        module.loginWithLocalRecord(true);
        assertEquals(0, next(UserLoginRet.class).flag);

        SdkServer.stop();
        module.loginWithLocalRecord(true);
        module.loginWithLocalRecord(false);
        // the automatic check stays silent on a network error; the asked-for one reports it
        UserLoginRet failed = next(UserLoginRet.class);
        assertEquals(6, failed.flag);
        assertTrue(failed.msg, failed.msg.startsWith("network error"));

        // Expiries are epoch seconds, like UserToken's, so these records are built relative to the
        // current second.
        long now = System.currentTimeMillis() / 1000;
        QQUserLoginRet record = new QQUserLoginRet();
        record.open_id = "A";
        // The access token has one day less a minute left and the pay token six days; the fresh
        // module flags this record 1006.
        record.accessTokenExpire = now + 86400 - 60;
        record.payTokenExpire = now + 86400 * 6;
        QQUserDb.saveLoginRet(record);
        assertEquals(1006, startModule().getLoginRecord().flag);
        record.accessTokenExpire = now + 86400 * 90;
        // Now the access token has ninety days left and the pay token twelve hours less a minute,
        // which gives 1007 instead.
        record.payTokenExpire = now + 43200 - 60;
        QQUserDb.saveLoginRet(record);
        assertEquals(1007, startModule().getLoginRecord().flag);
        QQUserModule expired = startModule();
        expired.loginWithLocalRecord(false);
        assertEquals(-2, next(UserLoginRet.class).flag);
    }

    @Test
    public void wakeupRecordLogsIn() throws Exception {
        // An intent without a platform extra, or with wx, gives no wake-up.
        assertNull(module.handleIntent(new Intent()));
        assertNull(module.handleIntent(new Intent().putExtra("platform", "wx")));
        UserLoginRet ret = login();

        // A qq_m wake-up carries its open id and tokens, and its extras come back in ext_info.
        WakeupRet wakeup = module.handleIntent(new Intent().putExtra("platform", "qq_m").putExtra("openid", ret.open_id)
                .putExtra("atoken", ret.getAccessToken()).putExtra("ptoken", ret.getPayToken()));
        assertEquals(ret.open_id, wakeup.open_id);
        assertEquals("qq_m", wakeup.ext_info.get("platform"));
        module.loginWithLaunchRecord();
        assertEquals(0, next(UserLoginRet.class).flag);
        assertEquals(ret.open_id, module.getLoginRecord().open_id);

        // An intent with only current_uin leaves a launch record with ret 1, and logging in from
        // it fails with -2.
        module.handleIntent(new Intent().putExtra("current_uin", ret.open_id));
        assertEquals(1, module.getLaunchRecord().ret);
        module.loginWithLaunchRecord();
        assertEquals(-2, next(UserLoginRet.class).flag);
    }

    @Test
    public void userInfoComesFromServerThenFromCache() throws Exception {
        module.queryUserInfo();
        assertEquals(-2, next(UserRelationRet.class).flag);
        String openId = login().open_id;
        module.queryUserInfo();
        UserRelationRet fromServer = next(UserRelationRet.class);
        assertEquals(0, fromServer.flag);
        assertEquals(openId, fromServer.persons.firstElement().openId);

        // With the server down, the query returns the person cached from the first answer, with a
        // message of its own.
        SdkServer.stop();
        module.queryUserInfo();
        UserRelationRet fromCache = next(UserRelationRet.class);
        assertEquals("qq query user info succ from local cache!", fromCache.msg);
        assertEquals(fromServer.persons.firstElement().nickName, fromCache.persons.firstElement().nickName);

        QQUserDb.clear();
        module.queryUserInfo();
        assertEquals(6, next(UserRelationRet.class).flag);
    }

    @Test
    public void logoutClearsRecordsAndStore() throws Exception {
        login();
        // Logout empties the records held by the module and by the database, so the query that
        // follows has no login to use.
        module.logout();
        module.queryUserInfo();
        assertEquals(-2, next(UserRelationRet.class).flag);
        assertEquals("", module.getLoginRecord().open_id);
        assertNull(module.getLaunchRecord());
        assertEquals("", QQUserDb.readLastLoginRet().open_id);
    }
}
