package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.FrameworkManager;
import com.tencent.ysdk.framework.common.ePlatform;

import example.GameActivity;
import example.Host;

import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SocialTencentTest {
    private Host host;
    private GameActivity activity;
    private SocialTencent social;

    @Before
    public void setUp() throws Exception {
        // start returns at once while a server is running, so every setUp can call it; after a
        // test stops the server, the next setUp creates a new one.
        SdkServer.start();
        host = new Host();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        social = activity.getSocial();
        social.configDeveloperInfo(new Hashtable<String, String>());
        // no stored record yet: the automatic login fails
        assertEquals(Integer.valueOf(6), host.nextResult());
    }

    private void loginWithQQ() {
        social.setPlatform(SocialTencent.PLATFORM_TYPE_QQ);
        social.login();
        // Other tests use this helper as their signed-in starting point; 5 is the code a completed
        // QQ login yields here.
        assertEquals(Integer.valueOf(5), host.nextResult());
    }

    @Test
    public void qqLoginStoresTokensPersonAndDeviceThenLogoutEmptiesThem() {
        loginWithQQ();
        String openId = social.getValue("openid");
        assertFalse(openId.isEmpty());
        assertEquals(openId, social.getValue("openId"));
        assertEquals("QQ user " + openId.substring(0, 6), social.getValue("nickName"));
        assertEquals(32, social.getValue("payToken").length());
        assertEquals("WIFI", social.getValue("netType"));
        assertEquals("1", social.getValue("platform"));
        assertEquals(FrameworkManager.getInstance().getChannel(), social.getValue("channelId"));
        // A key the plug-in does not know reads as an empty string, not null.
        assertEquals("", social.getValue("no such key"));

        social.logout();
        // Work posted to the main looper only runs when the test idles it, so the emptied values
        // are checked after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", social.getValue("openid"));
        assertEquals("", social.getValue("nickName"));
    }

    @Test
    public void refusedOrCancelledSignInReportsFailure() throws Exception {
        JSONObject forged = new JSONObject().put("openid", "A").put("access_token", "FORGED")
                .put("expires_in", "7776000").put("pay_token", "P").put("pf", "pf").put("pfkey", "K");
        social.onActivityResult(11101, Activity.RESULT_OK, new Intent().putExtra("key_response", forged.toString()));
        assertEquals(Integer.valueOf(6), host.nextResult());
        // With no result data, handleResultData takes its cancel path, which also reports failure.
        social.onActivityResult(11101, Activity.RESULT_CANCELED, null);
        assertEquals(Integer.valueOf(6), host.nextResult());
    }

    @Test
    public void weChatLoginFailsAndOtherPlatformsDoNothing() {
        social.setPlatform(SocialTencent.PLATFORM_TYPE_WECHAT);
        social.login();
        assertEquals(Integer.valueOf(6), host.nextResult());
        // When the WeChat package is not installed, login shows this toast as well as failing.
        assertEquals("请安装微信后重试", ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Once the package is installed, login still fails but shows no toast.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        ShadowToast.reset();
        social.login();
        assertEquals(Integer.valueOf(6), host.nextResult());
        assertNull(ShadowToast.getLatestToast());

        // A platform that is neither QQ nor WeChat gives no result.
        social.setPlatform(3);
        social.login();
        assertNull(host.nextResult(500));
    }

    @Test
    public void automaticLoginUsesTheStoredRecordAndTimesOutWithoutAnswer() {
        loginWithQQ();
        // With a stored record, the automatic login that configDeveloperInfo starts succeeds.
        social.configDeveloperInfo(null);
        assertEquals(Integer.valueOf(5), host.nextResult());

        // the automatic token check stays silent when the server can't be reached
        SdkServer.stop();
        social.configDeveloperInfo(null);
        assertNull(host.nextResult(1000));
        // After the silent check, a pause and resume lead to a failure about four seconds later;
        // elapsed/1000 is whole seconds, and the delta of 1 accepts 3 to 5.
        social.onPause();
        social.onResume();
        long start = System.currentTimeMillis();
        assertEquals(Integer.valueOf(6), host.nextResult());
        assertEquals(4, (System.currentTimeMillis() - start) / 1000, 1);
    }

    @Test
    public void wakeupLogsInWithItsTokensOrKeepsTheLogin() {
        loginWithQQ();
        String openId = social.getValue("openid");
        String accessToken = social.getValue("accessToken");
        String payToken = social.getValue("payToken");

        // A wakeup that carries the signed-in account's own open id and tokens logs in again.
        social.onNewIntent(new Intent().putExtra("platform", "qq_m").putExtra("openid", openId)
                .putExtra("atoken", accessToken).putExtra("ptoken", payToken));
        assertEquals(Integer.valueOf(5), host.nextResult());
        // A wakeup that names only the current account keeps the existing login.
        social.onNewIntent(new Intent().putExtra("current_uin", openId));
        assertEquals(Integer.valueOf(5), host.nextResult());

        social.logout();
        shadowOf(Looper.getMainLooper()).idle();
        // the logout runs on the SDK's own thread: a query queued behind it finds no login
        YSDKApi.queryUserInfo(ePlatform.QQ);
        assertEquals(Integer.valueOf(6), host.nextResult());
        // With no login left, the same wakeup gives no result and the open id stays empty.
        social.onNewIntent(new Intent().putExtra("current_uin", openId));
        assertNull(host.nextResult(500));
        assertEquals("", social.getValue("openid"));
    }
}
