package com.tencent.unipay.plug;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.tencent.unipay.plugsdk.IUnipayNetServiceCallBack;
import com.tencent.unipay.plugsdk.IUnipayPreLaunchPay;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro;
import com.tencent.unipay.request.UnipayGameRequest;
import com.tencent.unipay.request.UnipayGoodsRequest;
import com.tencent.unipay.request.UnipayMonthRequest;
import com.tencent.unipay.request.UnipayNetRequest;
import com.tencent.unipay.request.UnipaySubscribeRequest;
import com.tencent.unipay.request.UnipayUserInfo;

/**
 * The binder contract of the payment app's service (action com.tencen.unipay.plug.UnipayPulgService
 * in package com.tencent.unipay). Pay calls answer through IUnipayServiceCallBackPro, queries and
 * network requests through IUnipayNetServiceCallBack.
 */
public interface IUnipayService extends IInterface {
    void Initialize() throws RemoteException;

    void setEnv(String env) throws RemoteException;

    void setLogEnable(boolean enable) throws RemoteException;

    void init(UnipayUserInfo userInfo, String env) throws RemoteException;

    void UnipayPreLaunchPay(IUnipayPreLaunchPay preLaunchPay) throws RemoteException;

    void UnipayLaunchGamePay(UnipayGameRequest request, IUnipayServiceCallBackPro callBack) throws RemoteException;

    void UnipayLaunchGoodsPay(UnipayGoodsRequest request, IUnipayServiceCallBackPro callBack) throws RemoteException;

    void UnipayLaunchMonthRequest(UnipayMonthRequest request, IUnipayServiceCallBackPro callBack) throws RemoteException;

    void UnipayLaunchSubscribeRequest(UnipaySubscribeRequest request, IUnipayServiceCallBackPro callBack) throws RemoteException;

    void UnipayLaunchWebRequest(UnipayGameRequest request, IUnipayServiceCallBackPro callBack) throws RemoteException;

    void UnipayLaunchNetRequest(UnipayNetRequest request, IUnipayNetServiceCallBack callBack) throws RemoteException;

    void GameGetInfo(String reqType, UnipayGameRequest request, IUnipayNetServiceCallBack callBack) throws RemoteException;

    void GoodsGetInfo(String reqType, UnipayGoodsRequest request, IUnipayNetServiceCallBack callBack) throws RemoteException;

    void MonthGetInfo(String reqType, UnipayMonthRequest request, IUnipayNetServiceCallBack callBack) throws RemoteException;

    void SubscribeGetInfo(String reqType, UnipaySubscribeRequest request, IUnipayNetServiceCallBack callBack) throws RemoteException;

    /** The script that the H5 page loads to reach the payment app. */
    String UnipayH5PayInit() throws RemoteException;

    abstract class Stub extends Binder implements IUnipayService {
        static final String DESCRIPTOR = "com.tencent.unipay.plug.IUnipayService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service's own object when it runs in this process; a binder from another process
         * gives null, since the requests travel as objects and have no parcel form.
         */
        public static IUnipayService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IUnipayService ? (IUnipayService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
