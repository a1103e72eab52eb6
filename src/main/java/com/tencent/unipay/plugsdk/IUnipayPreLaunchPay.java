package com.tencent.unipay.plugsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback that lets the payment app's service open its payment screen from the game's
 * own context.
 */
public interface IUnipayPreLaunchPay extends IInterface {
    void StartActivity(String packageName, String className) throws RemoteException;

    abstract class Stub extends Binder implements IUnipayPreLaunchPay {
        static final String DESCRIPTOR = "com.tencent.unipay.plugsdk.IUnipayPreLaunchPay";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
