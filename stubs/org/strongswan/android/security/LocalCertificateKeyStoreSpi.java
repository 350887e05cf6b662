/*
 * Stand-in for strongSwan's org.strongswan.android.security.LocalCertificateKeyStoreSpi, the
 * "LocalCertificateStore" KeyStore. setCertificateEntry keeps an X.509 certificate under an alias
 * made from its hash ("local:" + hex SHA-1 of the encoded certificate), whatever alias is passed;
 * getCertificateAlias gives that alias back. The store lives in memory, shared by every KeyStore
 * instance of the process. Only the members the app and the stand-in CharonVpnService call work.
 */
package org.strongswan.android.security;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An alias is "local:" followed by 40 lowercase hex digits, two per SHA-1 byte, so storing the
 * same certificate twice overwrites one entry. engineLoad ignores its arguments, so load(null,
 * null) succeeds, and engineContainsAlias is a plain map lookup, so only certificates stored
 * during this process are found. A non-X.509 certificate or a failed encoding throws
 * KeyStoreException on store, and a failed encoding gives null on alias lookup; other members
 * throw UnsupportedOperationException.
 */
public class LocalCertificateKeyStoreSpi extends KeyStoreSpi {
    private static final Map<String, Certificate> STORE = new ConcurrentHashMap<>();

    private static String alias(Certificate cert) throws Exception {
        StringBuilder alias = new StringBuilder("local:");
        for (byte b : MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())) {
            alias.append(String.format("%02x", b));
        }
        return alias.toString();
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        if (!(cert instanceof X509Certificate)) {
            throw new KeyStoreException("Certificate must be an X.509 certificate");
        }
        try {
            STORE.put(alias(cert), cert);
        } catch (Exception e) {
            throw new KeyStoreException(e);
        }
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        try {
            String alias = alias(cert);
            return STORE.containsKey(alias) ? alias : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return STORE.containsKey(alias);
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineDeleteEntry(String alias) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Enumeration<String> engineAliases() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int engineSize() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException();
    }
}
