// Stand-in for the cloud drive's REST service: makes this JVM trust the certificate that
// CloudDriveServer serves, as a device trusts the real service's certificate.
package com.amazon.clouddrive.server;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class CloudDriveTrust {

    private CloudDriveTrust() {
    }

    /**
     * Makes the server's certificate the one trusted for TLS, with verification left on: for
     * java.net (the default SSLContext and HttpsURLConnection's socket factory) and, through the
     * javax.net.ssl.trustStore properties, for every context made with default trust managers,
     * as Apache httpclient's SSLSocketFactory.getSocketFactory() makes its own. This relies on the
     * JDK's TLS provider: under Robolectric, Conscrypt must be off (conscryptMode=OFF).
     */
    public static void install() throws IOException, GeneralSecurityException {
        KeyStore store = CloudDriveServer.keyStore();
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

        System.setProperty("javax.net.ssl.trustStore", new File(CloudDriveServer.KEYSTORE_PATH).getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", CloudDriveServer.KEYSTORE_PASSWORD);
    }
}
