/*
 * Stand-in for strongSwan's org.strongswan.android.logic.TrustedCertificateManager, which caches
 * the certificates strongSwan trusts; reset() makes it read them again on next use. The stand-in
 * CharonVpnService looks each certificate up in the local certificate store at every start, so
 * this stand-in keeps no cache and reset() has nothing to drop.
 */
package org.strongswan.android.logic;

public class TrustedCertificateManager {
    private static final TrustedCertificateManager INSTANCE = new TrustedCertificateManager();

    public static TrustedCertificateManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
    }
}
