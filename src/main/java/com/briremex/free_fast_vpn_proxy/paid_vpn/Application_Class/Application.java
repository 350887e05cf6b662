/*
 * Keeps the application context in a static field for code with no Context of its own, such as
 * shared_prefrence, and adds a KeyStore provider at start.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn.Application_Class;

import android.content.Context;

import org.strongswan.android.security.LocalCertificateKeyStoreProvider;

import java.security.Security;

public class Application extends android.app.Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Makes the "LocalCertificateStore" KeyStore type that Home_Screen stores server certificates in.
        Security.addProvider(new LocalCertificateKeyStoreProvider());
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
