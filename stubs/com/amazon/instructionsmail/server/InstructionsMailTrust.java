// Stand-in for the instructions-mail service: makes this JVM trust the certificate that
// InstructionsMailServer serves, as a device trusts the real service's certificate, in addition to
// the certificates it already trusts.
package com.amazon.instructionsmail.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class InstructionsMailTrust {

    private static final String ALIAS = "instructions-mail-stand-in";

    private InstructionsMailTrust() {
    }

    /**
     * Adds the server's certificate to the trust store in force (javax.net.ssl.trustStore when
     * set, else the JVM's cacerts), with verification left on: the merged store is written to a
     * temporary file that the javax.net.ssl.trustStore properties then name, so every context made
     * with default trust managers (as Apache httpclient's SSLSocketFactory.getSocketFactory()
     * makes its own) trusts it, and it becomes the default SSLContext and HttpsURLConnection's
     * socket factory.
     */
    public static synchronized void install() throws IOException, GeneralSecurityException {
        KeyStore trusted = currentTrustStore();
        if (trusted.containsAlias(ALIAS)) {
            return;
        }
        Certificate certificate = InstructionsMailServer.keyStore().getCertificate("mailserver");
        trusted.setCertificateEntry(ALIAS, certificate);

        char[] password = "changeit".toCharArray();
        File file = File.createTempFile("trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trusted.store(out, password);
        }

        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
    }

    /** A copy of the trust store the JVM uses now, as a PKCS12 store of certificates. */
    private static KeyStore currentTrustStore() throws IOException, GeneralSecurityException {
        String path = System.getProperty("javax.net.ssl.trustStore");
        String type = System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType());
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        if (path == null) {
            path = System.getProperty("java.home") + File.separator + "lib" + File.separator + "security"
                    + File.separator + "cacerts";
            type = KeyStore.getDefaultType();
            password = null;
        }
        KeyStore source = KeyStore.getInstance(type);
        try (InputStream in = new FileInputStream(path)) {
            source.load(in, password == null ? null : password.toCharArray());
        }
        KeyStore copy = KeyStore.getInstance("PKCS12");
        copy.load(null, null);
        for (Enumeration<String> aliases = source.aliases(); aliases.hasMoreElements();) {
            String alias = aliases.nextElement();
            Certificate certificate = source.getCertificate(alias);
            if (certificate != null) {
                copy.setCertificateEntry(alias, certificate);
            }
        }
        return copy;
    }
}
