/*
 * Runs one session of the host, in order, on Robolectric's main looper. Each step that ends in a
 * social result waits in Host.nextResult, which idles the main looper until the plug-in reports or
 * ten seconds pass, and prints null on a timeout. The openid from the QQ login is reused for the
 * forged sign-in and for the payment request, so both of those steps depend on that login.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.plugsdk.UnipayResponse;
import com.tencent.unipay.request.UnipayGameRequest;
import com.tencent.ysdk.framework.FrameworkManager;

import java.util.Hashtable;

import org.cocos2dx.plugin.SocialTencent;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/**
 * The start: plays the host under Robolectric. The game's activity starts the SDK and creates the
 * social plug-in; the plug-in logs in with QQ, a forged sign-in is refused, the user logs out,
 * and the payment plug-in is driven once. Run with: mvn -B test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() throws Exception {
        SdkServer.start();
        // Built before the activity, so the result listener and the Wi-Fi network are in place
        // before the plug-in first reports.
        Host host = new Host();
        // setup() runs onCreate and onResume, which start the SDK and create the plug-in.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        SocialTencent social = activity.getSocial();

        social.configDeveloperInfo(new Hashtable<String, String>());
        System.out.println("automatic login without a stored record: result " + host.nextResult());

        social.setPlatform(SocialTencent.PLATFORM_TYPE_QQ);
        social.login();
        System.out.println("QQ login: result " + host.nextResult());
        for (String key : new String[] {"openid", "nickName", "payToken", "pf", "netType", "channelId"}) {
            System.out.println("  " + key + " = " + social.getValue(key));
        }
        String openId = social.getValue("openid");

        JSONObject forged = new JSONObject().put("openid", openId).put("access_token", "FORGED")
                .put("expires_in", "7776000").put("pay_token", "P").put("pf", "openmobile_android").put("pfkey", "K");
        Intent data = new Intent().putExtra("key_response", forged.toString());
        // Goes through the activity's onActivityResult, which forwards it to the plug-in as a
        // sign-in screen's answer would be.
        activity.onActivityResult(11101, Activity.RESULT_OK, data);
        System.out.println("sign-in with a forged token: result " + host.nextResult());

        social.logout();
        // Runs any work the logout queued on the main thread before openid is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after logout: openid = '" + social.getValue("openid") + "'");

        // Must come before UnipayPlugAPI is created, because its service binding resolves to the
        // service this installs.
        PaymentApp.install();
        UnipayPlugAPI pay = new UnipayPlugAPI(activity);
        pay.setOfferId(FrameworkManager.getInstance().getOfferId());
        UnipayGameRequest request = new UnipayGameRequest();
        request.offerId = FrameworkManager.getInstance().getOfferId();
        request.openId = openId;
        request.zoneId = "1";
        request.saveValue = "60";
        pay.LaunchPay(request, new IUnipayServiceCallBackPro.Stub() {
            @Override
            public void UnipayCallBack(UnipayResponse response) {
                System.out.println("payment: resultCode " + response.resultCode + ", " + response.resultMsg);
            }

            @Override
            public void UnipayNeedLogin() {
                System.out.println("payment: the payment app asks for a login");
            }
        });
        // Runs queued main-thread work, so a payment callback posted there can print before the
        // test returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
