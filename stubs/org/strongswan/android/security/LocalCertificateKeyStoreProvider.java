/*
 * Stand-in for strongSwan's org.strongswan.android.security.LocalCertificateKeyStoreProvider:
 * the security provider of the "LocalCertificateStore" KeyStore (LocalCertificateKeyStoreSpi),
 * where the app puts the IKEv2 server certificates it trusts.
 */
package org.strongswan.android.security;

import java.security.Provider;

public class LocalCertificateKeyStoreProvider extends Provider {
    public LocalCertificateKeyStoreProvider() {
        super("LocalCertificateKeyStoreProvider", 1.0, "KeyStore provider for local certificates");
        put("KeyStore.LocalCertificateStore", LocalCertificateKeyStoreSpi.class.getName());
    }
}
