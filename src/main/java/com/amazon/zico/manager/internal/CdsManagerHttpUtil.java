package com.amazon.zico.manager.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import com.amazon.zico.exception.CloudDriveException;
import com.amazon.zico.manager.CdsManager;
import com.amazon.zico.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * Utility methods for interacting with Cloud Drive over HTTPS.
 */
public final class CdsManagerHttpUtil {
    private static final Logger LOG = LogUtil.getLogger(CdsManager.class);

    /**
     * Get the reason phrase to display to users from an {@link HttpResponse}.
     *
     * @param response the HTTP response
     * @return the reason phrase, or {@code null} if one isn't available.
     */
    public static String getStatusReasonPhrase(HttpResponse response) {
        StatusLine line = response.getStatusLine();
        return line == null ? null : line.getReasonPhrase();
    }

    /**
     * Gets the status code from an {@link HttpResponse}.
     *
     * @param response the HTTP response
     * @return the status code.
     * @throws CloudDriveException if no status line was included in the response.
     */
    public static int getStatusCode(HttpResponse response) throws CloudDriveException {
        StatusLine line = response.getStatusLine();
        if (line == null) {
            throw new CloudDriveException(CloudDriveException.Reason.IllegalServiceState,
                    "No status line provided in response!");
        }

        return line.getStatusCode();
    }

    /**
     * Consumes an HTTP response's entity body as a String.
     *
     * @param response the HTTP response whose entity body to consume
     * @return the entity body content as a String, or {@code null} if the response has no entity
     * @throws IOException if an IO error occurs
     */
    public static String consumeResponse(HttpResponse response) throws IOException {
        String responseText = null;
        HttpEntity e = response.getEntity();
        if (e != null) {
            Header contentEncoding = e.getContentEncoding();
            // Only a Content-Encoding of exactly "gzip" is decompressed by hand, and it is read as
            // UTF-8. Any other encoding goes to EntityUtils, which picks the charset from the
            // entity.
            if (contentEncoding != null && "gzip".equals(contentEncoding.getValue())) {
                InputStream is = e.getContent();
                // The nested finally blocks close both the gzip stream and the raw stream, even
                // when decompression fails.
                try {
                    GZIPInputStream gis = new GZIPInputStream(is);
                    try {
                        responseText = IOUtils.toString(gis, "utf8");
                    } finally {
                        gis.close();
                    }
                } finally {
                    is.close();
                }
            } else {
                responseText = EntityUtils.toString(e);
            }
        }
        // The trace output is capped at 10000 characters. A 25000-character body logs only its
        // first 10000, and a missing entity logs a length of 0.
        int len = responseText == null ? 0 : responseText.length();
        LOG.trace("[CDM] consumeResponse text length: {} text: {}", len,
                len > 10000 ? responseText.substring(0, 10000) : responseText);
        return responseText;
    }

    /**
     * Determines if a status code other than 200 or 201 was returned.
     * If so, an exception is thrown.
     *
     * @param response the HTTP response
     * @throws IOException if an IO error occurs
     * @throws CloudDriveException if the status code was unexpected
     */
    public static void checkResponseStatus(HttpResponse response) throws IOException, CloudDriveException {
        int statusCode = getStatusCode(response);
        // 200 and 201 are the only statuses accepted. A 204, for example, throws.
        if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_CREATED) {
            // The body is read before throwing, so the entity content is consumed. The text itself
            // is dropped.
            consumeResponse(response);
            throw new CloudDriveException(CloudDriveException.Reason.IllegalServiceState,
                    "Unexpected Cloud Drive response: " + response.getStatusLine());
        }
    }

    /**
     * Translates an exception to a {@link CloudDriveException.Reason}.
     *
     * @param e the exception to translate
     * @return the {@link CloudDriveException.Reason} code
     */
    public static CloudDriveException.Reason toReason(Exception e) {
        // An InterruptedIOException is an IOException, so it maps to RetryableFailure rather than
        // Interrupted.
        return e instanceof InterruptedException
                ? CloudDriveException.Reason.Interrupted
                : e instanceof IOException
                ? CloudDriveException.Reason.RetryableFailure
                        : CloudDriveException.Reason.Unknown;
    }

    /**
     * Check that a network connection is available.
     *
     * @param context the {@link Context}
     * @throws CloudDriveException with a {@link CloudDriveException.Reason#RetryableFailure} reason if no network is currently available
     */
    public static void checkConnection(Context context) throws CloudDriveException {
        // A network that is still connecting counts as available. Only a missing active network,
        // or one neither connected nor connecting, throws.
        ConnectivityManager connectivityManager =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            throw new CloudDriveException(
                    CloudDriveException.Reason.RetryableFailure,
                    "Network is not available!");
        }
    }

    /**
     * Logs information about an HTTP request and response, for trace logging
     * and debugging.
     */
    public static void dumpOp(HttpRequest request, HttpResponse response) {
        // All work is skipped unless trace logging is on, so request and response bodies are never
        // read otherwise.
        if (LOG.isTraceEnabled()) {
            LOG.trace("[CDM] request: " + request.getRequestLine());
            for (Header h : request.getAllHeaders()) {
                LOG.trace("[CDM] request header: " + h.getName() + "=" + h.getValue());
            }
            try {
                if (request instanceof HttpEntityEnclosingRequestBase) {
                    HttpEntityEnclosingRequestBase r = (HttpEntityEnclosingRequestBase)request;
                    HttpEntity e = r.getEntity();
                    if (e != null) {
                        dumpHttpEntity(e);
                    }
                }
                LOG.trace("[CDM] response code: {}  {}", getStatusCode(response), getStatusReasonPhrase(response));
                HttpEntity re = response.getEntity();
                LOG.trace("[CDM] response entity: {}, {}, {}, {}", re, re.getContentType(), re.getContentLength(), re.getContentEncoding());
            } catch (IOException | CloudDriveException e) {
                LOG.warn("[CDM] Error logging response!", e);
            }
        }
    }

    private static void dumpHttpEntity(HttpEntity e) throws IOException {
        // Only text/plain bodies shorter than 1000 bytes are printed in full. An unknown length
        // (-1) also passes this test. A 2000-byte or JSON body logs only its type and length.
        if (e.getContentType().getValue().startsWith("text/plain") &&
                e.getContentLength() < 1000l)
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            e.writeTo(out);
            LOG.trace("[CDM] request entity:" + out.toString());
        } else {
            LOG.trace("[CDM] request entity content-type: '{}', length: {}, toString: {}",
                    e.getContentType(), e.getContentLength(), e.toString());
        }
    }

    // Utility class - not instantiable.
    private CdsManagerHttpUtil() {
    }


    /**
     * Each pair's first element must be a String, or the cast throws. Duplicate keys keep the last
     * value, and an empty array gives "{}".
     */
    public static String createJsonString(Pair[] pairs) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        for (Pair p : pairs) {
            jsonObj.put((String)p.first, p.second);
        }
        return jsonObj.toString();
    }

    public static StringEntity createJsonEntity(Pair... pairs) throws JSONException, UnsupportedEncodingException {
        return new StringEntity(createJsonString(pairs), "UTF-8");
    }

    public static StringEntity createJsonEntity(String name, String value) throws UnsupportedEncodingException, JSONException {
        return createJsonEntity(new Pair[] { new Pair(name, value) });
    }

    private static TrustManager[] trustManagers;

    /**
     * Sets the process-wide default hostname verifier and socket factory. This affects every
     * HttpsURLConnection and the shared Apache SSLSocketFactory, not only Cloud Drive calls.
     */
    @SuppressLint("TrulyRandom")
    public static void allowAllSSL() {

        HttpsURLConnection
                .setDefaultHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        // The lock covers the lazy, shared initialisation of trustManagers. The hostname verifier
        // lines above run outside it.
        synchronized (CdsManagerHttpUtil.class) {
            SSLContext context;
            try {
                if (trustManagers == null) {
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                            TrustManagerFactory.getDefaultAlgorithm());
                    // A null KeyStore makes the factory use the platform's default trust store.
                    tmf.init((KeyStore) null);
                    trustManagers = tmf.getTrustManagers();
                }
                context = SSLContext.getInstance("TLS");
                // Each call builds a new TLS context with a fresh SecureRandom, but reuses the
                // cached trust managers.
                context.init(null, trustManagers, new SecureRandom());
            } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
                // Setup failures are logged and rethrown unchecked, so callers never see the
                // checked exceptions.
                LOG.error("", e);
                throw new IllegalStateException(e);
            }

            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        }
    }
}
