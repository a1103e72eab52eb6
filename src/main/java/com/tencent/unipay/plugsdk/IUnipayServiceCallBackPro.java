package com.tencent.unipay.plugsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback that the payment app's service calls when a payment screen ends: with its
 * result, or when the user has to log in again.
 */
public interface IUnipayServiceCallBackPro extends IInterface {
    void UnipayCallBack(UnipayResponse response) throws RemoteException;

    void UnipayNeedLogin() throws RemoteException;

    abstract class Stub extends Binder implements IUnipayServiceCallBackPro {
        static final String DESCRIPTOR = "com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
