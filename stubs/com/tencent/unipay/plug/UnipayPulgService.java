/*
 * STAND-IN for the payment app's service (package com.tencent.unipay, action
 * com.tencen.unipay.plug.UnipayPulgService). It is a billing service and is not rebuilt here: it
 * never takes money and answers every payment as unpaid, with answers computed from the request it
 * got. A request without an open id asks the game to log in again.
 */
package com.tencent.unipay.plug;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.unipay.plugsdk.IUnipayNetServiceCallBack;
import com.tencent.unipay.plugsdk.IUnipayPreLaunchPay;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro;
import com.tencent.unipay.plugsdk.UnipayResponse;
import com.tencent.unipay.request.UnipayGameRequest;
import com.tencent.unipay.request.UnipayGoodsRequest;
import com.tencent.unipay.request.UnipayMonthRequest;
import com.tencent.unipay.request.UnipayNetRequest;
import com.tencent.unipay.request.UnipayPayBaseRequest;
import com.tencent.unipay.request.UnipaySubscribeRequest;
import com.tencent.unipay.request.UnipayUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UnipayPulgService extends Service {
    public static final String PAY_ACTIVITY = "com.tencent.unipay.UnipayPayActivity";

    private String env = "release";
    private IUnipayPreLaunchPay preLaunchPay;

    private final IUnipayService.Stub binder = new IUnipayService.Stub() {
        @Override
        public void Initialize() {
        }

        @Override
        public void setEnv(String newEnv) {
            env = newEnv;
        }

        @Override
        public void setLogEnable(boolean enable) {
        }

        @Override
        public void init(UnipayUserInfo userInfo, String newEnv) {
            env = newEnv;
        }

        @Override
        public void UnipayPreLaunchPay(IUnipayPreLaunchPay launcher) {
            preLaunchPay = launcher;
        }

        @Override
        public void UnipayLaunchGamePay(UnipayGameRequest request, IUnipayServiceCallBackPro callBack) throws RemoteException {
            pay("game", request, callBack);
        }

        @Override
        public void UnipayLaunchGoodsPay(UnipayGoodsRequest request, IUnipayServiceCallBackPro callBack) throws RemoteException {
            pay("goods " + request.prodcutId, request, callBack);
        }

        @Override
        public void UnipayLaunchMonthRequest(UnipayMonthRequest request, IUnipayServiceCallBackPro callBack) throws RemoteException {
            pay("month " + request.serviceCode, request, callBack);
        }

        @Override
        public void UnipayLaunchSubscribeRequest(UnipaySubscribeRequest request, IUnipayServiceCallBackPro callBack) throws RemoteException {
            pay("subscribe " + request.productId, request, callBack);
        }

        @Override
        public void UnipayLaunchWebRequest(UnipayGameRequest request, IUnipayServiceCallBackPro callBack) throws RemoteException {
            pay("web", request, callBack);
        }

        @Override
        public void UnipayLaunchNetRequest(UnipayNetRequest request, IUnipayNetServiceCallBack callBack) throws RemoteException {
            answer("net", request.reqType, request, callBack);
        }

        @Override
        public void GameGetInfo(String reqType, UnipayGameRequest request, IUnipayNetServiceCallBack callBack) throws RemoteException {
            answer("game", reqType, request, callBack);
        }

        @Override
        public void GoodsGetInfo(String reqType, UnipayGoodsRequest request, IUnipayNetServiceCallBack callBack) throws RemoteException {
            answer("goods", reqType, request, callBack);
        }

        @Override
        public void MonthGetInfo(String reqType, UnipayMonthRequest request, IUnipayNetServiceCallBack callBack) throws RemoteException {
            answer("month", reqType, request, callBack);
        }

        @Override
        public void SubscribeGetInfo(String reqType, UnipaySubscribeRequest request, IUnipayNetServiceCallBack callBack) throws RemoteException {
            answer("subscribe", reqType, request, callBack);
        }

        @Override
        public String UnipayH5PayInit() {
            return "window.MidasPayEnv=" + JSONObject.quote(env) + ";";
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Opens the payment screen, which takes no money: the answer is always unpaid. */
    private void pay(String kind, UnipayPayBaseRequest request, IUnipayServiceCallBackPro callBack) throws RemoteException {
        if (request.openId.isEmpty()) {
            callBack.UnipayNeedLogin();
            return;
        }
        if (preLaunchPay != null) {
            preLaunchPay.StartActivity("com.tencent.unipay", PAY_ACTIVITY);
        }
        UnipayResponse response = new UnipayResponse();
        response.resultCode = -1;
        response.resultMsg = "unpaid " + kind + " offer " + request.offerId + " value " + request.saveValue;
        response.resultInerCode = "UNPAID";
        response.extendInfo = env;
        response.payReserve1 = request.offerId;
        response.payReserve2 = request.zoneId;
        response.payReserve3 = request.reserv;
        callBack.UnipayCallBack(response);
    }

    private void answer(String kind, String reqType, UnipayPayBaseRequest request, IUnipayNetServiceCallBack callBack) throws RemoteException {
        if (request.openId.isEmpty()) {
            callBack.UnipayNetServiceError(reqType, -1, "not logged in");
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("resultCode", "0");
            result.put("kind", kind);
            result.put("reqType", reqType);
            result.put("offerId", request.offerId);
            result.put("openId", request.openId);
            result.put("zoneId", request.zoneId);
            result.put("env", env);
            result.put("paid", false);
            callBack.UnipayNetServiceFinish(reqType, result.toString());
        } catch (JSONException e) {
            callBack.UnipayNetServiceError(reqType, -2, e.toString());
        }
    }
}
