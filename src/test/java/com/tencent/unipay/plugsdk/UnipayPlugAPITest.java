/*
 * Drives the payment plug API under Robolectric against the payment app that PaymentApp installs,
 * and collects every answer as one line of text in a single list. Payments answer through the pay
 * callback, queries and net requests through the net callback, and H5 calls through a javascript:
 * URL loaded into the WebView. Several tests also check that the service is bound and then unbound
 * around each answer.
 */
package com.tencent.unipay.plugsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.unipay.request.UnipayGameRequest;
import com.tencent.unipay.request.UnipayGoodsRequest;
import com.tencent.unipay.request.UnipayMonthRequest;
import com.tencent.unipay.request.UnipayNetRequest;
import com.tencent.unipay.request.UnipayPayBaseRequest;
import com.tencent.unipay.request.UnipaySubscribeRequest;
import com.tencent.unipay.request.UnipayUserInfo;

import example.PaymentApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class UnipayPlugAPITest {
    private Activity activity;
    private UnipayPlugAPI api;
    /**
     * Both callbacks add to this list in arrival order, so tests can assert on order and count
     * across kinds.
     */
    private final List<String> answers = new ArrayList<>();

    private final IUnipayServiceCallBackPro.Stub payCallBack = new IUnipayServiceCallBackPro.Stub() {
        @Override
        public void UnipayCallBack(UnipayResponse response) {
            // One line per answer: code, message and extendInfo. In the expected lines the
            // trailing test is the extendInfo, since the H5 test sees the same message without it.
            answers.add(response.resultCode + " " + response.resultMsg + " " + response.extendInfo);
        }

        @Override
        public void UnipayNeedLogin() {
            answers.add("need login");
        }
    };

    private final IUnipayNetServiceCallBack.Stub netCallBack = new IUnipayNetServiceCallBack.Stub() {
        @Override
        public void UnipayNetServiceError(String requestId, int error_code, String error_desc) {
            answers.add("error " + requestId + " " + error_code);
        }

        @Override
        public void UnipayNetServiceFinish(String requestId, String result) {
            answers.add("finish " + requestId + " " + result);
        }

        @Override
        public void UnipayNetServiceStop(String requestId) {
            answers.add("stop " + requestId);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = new UnipayPlugAPI(activity);
        api.setEnv("test");
        api.setOfferId("1450000001");
        api.setLogEnable(false);
    }

    /**
     * Sets the user fields a payment needs and returns the same object, typed as the subclass, so
     * kind-specific fields can be set afterwards; an unfilled request is the one that gets need
     * login.
     */
    private static <T extends UnipayPayBaseRequest> T fill(T request) {
        request.offerId = "1450000001";
        request.openId = "OPENID1";
        request.zoneId = "1";
        request.saveValue = "60";
        return request;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so any answer posted there is in answers
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchPayAnswersEachKindUnpaidThroughTheService() {
        PaymentApp.install();
        UnipayGoodsRequest goods = fill(new UnipayGoodsRequest());
        goods.prodcutId = "sword";
        UnipayMonthRequest month = fill(new UnipayMonthRequest());
        month.serviceCode = "VIP";
        UnipaySubscribeRequest subscribe = fill(new UnipaySubscribeRequest());
        subscribe.productId = "pass";
        // Idling after each launch keeps the four answers in launch order: game, goods, month,
        // subscribe.
        for (UnipayPayBaseRequest request : new UnipayPayBaseRequest[] {fill(new UnipayGameRequest()), goods, month, subscribe}) {
            api.LaunchPay(request, payCallBack);
            idle();
        }
        // Each answer names its kind and that kind's own id field, for example goods sword,
        // followed by the filled offer and value.
        assertEquals(List.of("-1 unpaid game offer 1450000001 value 60 test",
                "-1 unpaid goods sword offer 1450000001 value 60 test",
                "-1 unpaid month VIP offer 1450000001 value 60 test",
                "-1 unpaid subscribe pass offer 1450000001 value 60 test"), answers);
        // the service opened its payment screen through the game's context
        assertEquals(com.tencent.unipay.plug.UnipayPulgService.PAY_ACTIVITY,
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRequestWithoutUserAsksForLoginAndEachPaymentUnbinds() {
        PaymentApp.install();
        // An empty request carries no user, so its answer is need login instead of a payment
        // result.
        api.LaunchPay(new UnipayGameRequest(), payCallBack);
        idle();
        api.LaunchPay(fill(new UnipayGameRequest()), payCallBack);
        idle();
        // Only the first answer is checked; the second launch matters here for the service it
        // starts and binds.
        assertEquals("need login", answers.get(0));
        // the first answer unbound the service, so the second payment binds it again
        ShadowApplication app = shadowOf(activity.getApplication());
        // getNextStartedService consumes one intent per call, so two non-null results show one
        // start per payment.
        assertNotNull(app.getNextStartedService());
        assertNotNull(app.getNextStartedService());
        assertTrue(app.getBoundServiceConnections().isEmpty());
    }

    @Test
    public void initAndQueriesAnswerThroughTheNetCallback() {
        PaymentApp.install();
        // Sets versionName on the shadowed package info of the activity's own package, and
        // getUnipayPlugVersion returns that value.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "3.1";
        assertEquals("3.1", api.getUnipayPlugVersion());
        // init leaves the service bound: a device gives no second onServiceConnected for a second
        // bind, so a query or net request then goes out on the bound service, which its answer unbinds
        ShadowApplication app = shadowOf(activity.getApplication());
        // Init adds nothing to answers, which is why only three lines are expected at the end.
        api.init(new UnipayUserInfo(), "sandbox");
        idle();
        api.getInfo("mp", fill(new UnipayMonthRequest()), netCallBack);
        idle();
        assertTrue(app.getBoundServiceConnections().isEmpty());
        // An unfilled goods request answers through the error callback with code -1, under the
        // same request id mp.
        api.getInfo("mp", new UnipayGoodsRequest(), netCallBack);
        idle();
        // Init runs again so the net request has a bound service to go out on.
        api.init(new UnipayUserInfo(), "sandbox");
        idle();
        UnipayNetRequest net = fill(new UnipayNetRequest());
        net.reqType = "balance";
        api.LaunchNetRequest(net, netCallBack);
        idle();
        assertTrue(app.getBoundServiceConnections().isEmpty());
        assertEquals(3, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("finish mp {\"resultCode\":\"0\",\"kind\":\"month\""));
        // sandbox is the env passed to init, and it comes back inside the query's JSON result.
        assertTrue(answers.get(0), answers.get(0).contains("\"env\":\"sandbox\""));
        assertEquals("error mp -1", answers.get(1));
        assertTrue(answers.get(2), answers.get(2).startsWith("finish balance {\"resultCode\":\"0\",\"kind\":\"net\""));
    }

    /**
     * Sends one bridge message for func with callback id 7 and returns the params object from the
     * script loaded in reply. Example: for getVersion the URL is the prefix, then
     * {'resultCode':'0',...}, then }))so cutting the prefix and the last three characters leaves
     * only the object.
     */
    private String hook(WebView webView, String func, String params) {
        // -2 is what a handled bridge message returns here; the last test gets -1 when no payment
        // app is installed.
        assertEquals(-2, api.UnipayH5PayHook(activity, webView, "", "wsj_js_bridge_{\"func\":\"" + func
                + "\",\"params\":" + params + ",\"__callback_id\":\"7\"}", null));
        idle();
        String js = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:(window.MidasJSBridge && window.MidasJSBridge._handleMsgFromMidas("
                + "{'__msg_type':'callback','__callback_id':\"7\",'params':";
        assertTrue(js, js.startsWith(prefix) && js.endsWith("}))"));
        return js.substring(prefix.length(), js.length() - 3);
    }

    @Test
    public void h5PageIsInitedAndEachFuncAnswersIntoTheWebView() throws Exception {
        PaymentApp.install();
        api.init(new UnipayUserInfo(), "test");
        idle();
        WebView webView = new WebView(activity);
        assertEquals(webView, api.unipayH5Init(activity, webView));
        idle();
        assertEquals("javascript:window.MidasPayEnv=\"test\";", shadowOf(webView).getLastLoadedUrl());
        // the page's script came from the service that init left bound, and loading it unbound it
        assertTrue(shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());

        // Fields shared by every pay func. The closing brace is left off so each call can append
        // its own fields and then }.
        String user = "{\"offerId\":\"1450000001\",\"openId\":\"OPENID1\",\"saveValue\":\"6\",\"resData\":\"AAEC\","
                + "\"mallType\":1,\"isCanChange\":false,\"reserv\":\"r\"";
        assertEquals("{'resultCode':'0','version':'2.3.9g','resultMsg':''}", hook(webView, "getVersion", "{}"));
        JSONObject game = new JSONObject(hook(webView, "payGame", user + "}"));
        assertEquals(-1, game.getInt("resultCode"));
        assertEquals("unpaid game offer 1450000001 value 6", game.getString("resultMsg"));
        assertEquals("r", game.getString("payReserve3"));
        assertEquals("unpaid goods p1 offer 1450000001 value 6",
                new JSONObject(hook(webView, "payGoods", user + ",\"prodcutId\":\"p1\",\"tokenType\":1}")).getString("resultMsg"));
        assertEquals("unpaid month VIP offer 1450000001 value 6",
                new JSONObject(hook(webView, "payMonth", user + ",\"serviceCode\":\"VIP\",\"autoPay\":true}")).getString("resultMsg"));
        assertEquals("unpaid subscribe s1 offer 1450000001 value 6",
                new JSONObject(hook(webView, "paySubscribe", user + ",\"productId\":\"s1\"}")).getString("resultMsg"));
        assertEquals("q", new JSONObject(hook(webView, "payNet", user + ",\"reqType\":\"q\"}")).getString("reqType"));
        // Empty params make payGame and payNet fail, each with its own code, and refund fails with
        // another; all three answers still arrive through the callback script.
        assertEquals("1018", new JSONObject(hook(webView, "payGame", "{}")).getString("resultCode"));
        assertEquals("-1002", new JSONObject(hook(webView, "payNet", "{}")).getString("resultCode"));
        assertEquals("-1001", new JSONObject(hook(webView, "refund", "{}")).getString("resultCode"));
    }

    @Test
    public void withoutThePaymentAppTheCallWaitsForItsInstall() {
        WebView webView = new WebView(activity);
        // Without the payment app, both H5 entry points refuse at once: init returns null and the
        // hook returns -1.
        assertNull(api.unipayH5Init(activity, webView));
        assertEquals(-1, api.UnipayH5PayHook(activity, webView, "", "wsj_js_bridge_{}", null));
        // The launch is held, not refused: nothing answers, and one broadcast receiver is
        // registered to wait for the app.
        api.LaunchPay(fill(new UnipayGameRequest()), payCallBack);
        idle();
        assertTrue(answers.isEmpty());
        assertEquals(1, shadowOf(activity.getApplication()).getRegisteredReceivers().size());
        // Announcing the install lets the held payment go out, and its answer matches a normal
        // unpaid game payment.
        PaymentApp.installAndAnnounce();
        idle();
        assertEquals(List.of("-1 unpaid game offer 1450000001 value 60 test"), answers);
    }
}
