package com.tencent.unipay.plugsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback that the payment app's service calls with the answer to a query or network
 * request: finished with its result, failed, or stopped by the user.
 */
public interface IUnipayNetServiceCallBack extends IInterface {
    void UnipayNetServiceError(String requestId, int error_code, String error_desc) throws RemoteException;

    void UnipayNetServiceFinish(String requestId, String result) throws RemoteException;

    void UnipayNetServiceStop(String requestId) throws RemoteException;

    abstract class Stub extends Binder implements IUnipayNetServiceCallBack {
        static final String DESCRIPTOR = "com.tencent.unipay.plugsdk.IUnipayNetServiceCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
