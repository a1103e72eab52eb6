package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.tencent.unipay.plug.UnipayPulgService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part for the payment app: installs package com.tencent.unipay on the Robolectric
 * device and puts its service (the stand-in in stubs/) behind the action that UnipayPlugAPI binds.
 */
public final class PaymentApp {
    public static final String PACKAGE = "com.tencent.unipay";

    private PaymentApp() {
    }

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        UnipayPulgService service = Robolectric.setupService(UnipayPulgService.class);
        ShadowApplication shadowApp = shadowOf(app);
        // As on a device: unbinding does not call onServiceDisconnected.
        shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
        shadowApp.setComponentNameAndServiceForBindService(
                new ComponentName(PACKAGE, UnipayPulgService.class.getName()), service.onBind(null));
    }

    /** Installs the app and tells the device so, as the system does with PACKAGE_ADDED. */
    public static void installAndAnnounce() {
        install();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACKAGE)));
    }
}
