/*
 * Provides a base for one authenticated exchange with the cloud drive service: subclasses
 * implement run() and build and send requests through the create and execute helpers. Each
 * instance owns its own authentication-aware client wrapping a DefaultHttpClient. Requests are
 * created with the current authMethod, tagged with the app id header, then sent with gzip and
 * deflate accepted, logged through CdsManagerHttpUtil.dumpOp, and any failure is turned into a
 * CloudDriveException. setAuthMethod should come before any create call, because each request
 * reads authMethod when it is built.
 */
package com.amazon.zico.manager.internal;

import com.amazon.identity.auth.device.api.AuthenticatedHttpGet;
import com.amazon.identity.auth.device.api.AuthenticatedHttpPost;
import com.amazon.identity.auth.device.api.AuthenticatedHttpPut;
import com.amazon.identity.auth.device.api.AuthenticationAwareHttpClient;
import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.zico.exception.CloudDriveException;
import com.amazon.zico.manager.CdsManager;
import com.amazon.zico.util.LogUtil;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.slf4j.Logger;

public abstract class HttpSessionAction<T> {
    private static final Logger LOG = LogUtil.getLogger(CdsManager.class);

    /** Authentication method used to make the request. */
    private AuthenticationMethod authMethod;

    /** HTTP client */
    private final HttpClient client;

    public HttpSessionAction() {
        client = new AuthenticationAwareHttpClient(new DefaultHttpClient());
    }

    public void setAuthMethod(AuthenticationMethod authMethod) {
        this.authMethod = authMethod;
    }

    public HttpClient getClient() {
        return client;
    }

    /**
     * Catches every Exception, runtime ones included, so callers only see CloudDriveException,
     * with its reason mapped by CdsManagerHttpUtil.toReason and only the message carried over.
     */
    public HttpResponse executeRequest(HttpUriRequest request) throws CloudDriveException {
        try {
            // setHeader replaces any Accept-Encoding value already on the request instead of
            // adding a second one.
            request.setHeader("Accept-Encoding", "gzip, deflate");//$NON-NLS-1$ //$NON-NLS-2$
            HttpResponse response = client.execute(request);
            CdsManagerHttpUtil.dumpOp(request, response);
            return response;
        } catch (Exception e) {
            LOG.debug("Exception while executing HTTP {}: {}  URI:{}", //$NON-NLS-1$
                    request.getMethod(), e.getMessage(), request.getURI());
            throw new CloudDriveException(CdsManagerHttpUtil.toReason(e), e.getMessage());
        }
    }

    public HttpResponse executeGet(String url) throws CloudDriveException {
        return executeRequest(createGet(url));
    }

    public HttpResponse executePost(String url, HttpEntity entity) throws CloudDriveException {
        return executeRequest(createPost(url, entity));
    }

    public HttpResponse executePut(String url) throws CloudDriveException {
        // Sends a PUT with no body, since initPostOrPut skips setEntity when the entity is null.
        return executeRequest(createPut(url, null));
    }

    public void initRequest(HttpRequest httpRequest) {
        httpRequest.addHeader("x-amz-clouddrive-appid", "YOUR_CLOUDDRIVE_APP_ID");//$NON-NLS-1$ //$NON-NLS-2$
    }

    public HttpGet createGet(String url) {
        AuthenticatedHttpGet httpRequest = new AuthenticatedHttpGet(url, authMethod);
        initRequest(httpRequest);
        return httpRequest;
    }

    public HttpPost createPost(String url, HttpEntity entity) {
        // The cast holds because initPostOrPut returns the same request object it was given.
        return (HttpPost)initPostOrPut(new AuthenticatedHttpPost(url, authMethod),
                entity);
    }

    public HttpPut createPut(String url, HttpEntity entity) {
        return (HttpPut)initPostOrPut(new AuthenticatedHttpPut(url, authMethod),
                entity);
    }

    public HttpEntityEnclosingRequestBase initPostOrPut(HttpEntityEnclosingRequestBase httpRequest,
            HttpEntity entity) {
        initRequest(httpRequest);
        if (entity != null) {
            httpRequest.setEntity(entity);
        }
        return httpRequest;
    }

    /**
     * Performs the subclass's whole action and returns its typed result.
     */
    public abstract T run() throws CloudDriveException , JSONException, IOException;
}
