/*
 * Sends form-encoded POST requests to a configured device service endpoint, authenticating with an
 * OAuth method taken from the device's account manager, and returns the parsed JSON reply. The
 * constructor sets up the auth method only if an account already exists. getServiceResponse checks
 * for an account on every call and builds the auth method on first use when the constructor found
 * none. Each call builds its URL from Configuration and uses a fresh HTTP client. It asks for
 * gzip, unwraps gzip replies and turns an "Error" member into a thrown exception. It releases the
 * client, stream and entity before returning.
 */
package com.amazon.clouddrive.client.sso;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.amazon.clouddrive.device.client.DeviceId;
import com.amazon.clouddrive.device.client.http.CloudDriveHttpClientBase;
import com.amazon.clouddrive.device.config.Configuration;
import com.amazon.clouddrive.device.exception.ADriveException;
import com.amazon.clouddrive.device.exception.AmazonAccountNotFoundException;
import com.amazon.clouddrive.device.exception.CloudDriveNetworkException;
import com.amazon.identity.auth.device.api.AuthenticatedHttpPost;
import com.amazon.identity.auth.device.api.AuthenticationAwareHttpClient;
import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.AuthenticationType;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * Cloud Drive Java Http Client (With SSO Authentication and Cloud Drive Account info).
 *
 * Used for making Http Requests to the device service endpoint,
 * using an SSO token for authentication (oauth).
 */
public class CloudDriveSSOHttpClient extends CloudDriveHttpClientBase {

    /**
     * Prefix of the User-Agent header. The app's version name is appended when the package lookup
     * succeeds; otherwise the header is this prefix alone.
     */
    public static final String USER_AGENT_STRING_PREFIX = "zico/";

    private static final Logger LOG = LogUtil.getLogger(CloudDriveSSOHttpClient.class);

    //authentication module
    private MAPAccountManager amazonAccount;
    /**
     * authFactory and authMethod stay null until an account is found.
     */
    private AuthenticationMethodFactory authFactory;
    private AuthenticationMethod authMethod;
    private final DeviceId deviceId;

    /**
     * Create a CloudDrive Client. If no Amazon account can be found, no exception will be thrown;
     * no authentication method is created and hasCredentials() will return false.
     */
    public CloudDriveSSOHttpClient(Context context, DeviceId deviceId) {
        // The account manager is kept for the client's lifetime, so hasCredentials can see an
        // account that is signed in after construction.
        amazonAccount = new MAPAccountManager(context);
        // Without an account both auth fields stay null, and getServiceResponse builds them on its
        // first call once an account exists.
        if (amazonAccount.getAccount() != null) {
            authFactory =  new AuthenticationMethodFactory(context, amazonAccount.getAccount());
            authMethod = authFactory.newAuthenticationMethod(AuthenticationType.OAuth);
        }
        this.deviceId = deviceId;
    }

    /**
     * Asks the account manager on each call instead of checking authMethod, so this turns true as
     * soon as an account appears, even if the constructor found none.
     */
    public boolean hasCredentials() {
        if (amazonAccount.getAccount() != null){
            return true;
        }
        return false;
    }

    /**
     * BLOCK_SIZE, 32768 bytes.
     */
    public static int getBlockSize(){
        return BLOCK_SIZE;
    }


    @Override
    public DeviceId getDeviceId() {
        return deviceId;
    }


    /**
     * Execute a request against a CloudDrive Service endpoint.
     *
     * @param argsCommon form arguments added to the request body
     * @return The resulting request information as a JavaScript Object.
     * @throws com.amazon.clouddrive.device.exception.AmazonAccountNotFoundException
     * @throws ADriveException
     */
    @Override
    public JSONObject getServiceResponse(Map<String, String> argsCommon) throws AmazonAccountNotFoundException, ADriveException {

        //add credentials
        if (!hasCredentials()){
            // Thrown before any client is created, so no connection is opened without an account.
            throw new AmazonAccountNotFoundException();
        }

        // Covers an account that appeared after construction. The application instance is used as
        // the context because the constructor's context is not kept.
        if (authMethod == null) {
            authFactory = new AuthenticationMethodFactory(LegacyZicoApplication.getInstance(), amazonAccount.getAccount());
            authMethod = authFactory.newAuthenticationMethod(AuthenticationType.OAuth);
        }

        // Stays null when the response has no entity, so callers can get null back without an
        // exception.
        JSONObject result = null;

        // A new client is created per call, and its connection manager is shut down in the finally
        // block, so clients are never reused across calls.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // The wrapper executes the AuthenticatedHttpPost through the inner client, so the gzip
        // interceptor registered on httpClient below still applies.
        AuthenticationAwareHttpClient c = new AuthenticationAwareHttpClient(httpClient);

        HttpEntity entity = null;
        InputStream inputStream = null;

        try {
            // Rebuilt from Configuration on every call, so a changed endpoint, port or path takes
            // effect on the next request.
            String url = createRequestUrl();

            AuthenticatedHttpPost httpPost = new AuthenticatedHttpPost(url, authMethod);
            httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF8"); //$NON-NLS-N$

            String userAgentString = USER_AGENT_STRING_PREFIX;
            Application app = LegacyZicoApplication.getInstance();
            try {
                // The version name comes from the installed package. If the lookup fails, the
                // exception is only printed and the bare prefix is sent.
                String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
                userAgentString = userAgentString + version;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            LOG.info("Adding User-Agent header : "+userAgentString);
            httpPost.addHeader("User-Agent",userAgentString); //$NON-NLS-N$

            List<NameValuePair> args = new ArrayList<NameValuePair>();
            // ContentType=JSON is always the first form field, ahead of the caller's arguments. A
            // caller key with the same name adds a second field rather than replacing it.
            args.add(new BasicNameValuePair("ContentType", "JSON"));

            // add common entries
            for (Map.Entry<String, String> e : argsCommon.entrySet()){
                args.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }

            // Encodes the pairs as a URL-encoded form body in UTF-8.
            UrlEncodedFormEntity form = new UrlEncodedFormEntity(args, "UTF-8");
            httpPost.setEntity(form);

            //add Accept-Encoding header
            httpClient.addRequestInterceptor(new HttpRequestInterceptor() {

                @Override
                public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                    // Add header to accept gzip content
                    if (!request.containsHeader("Accept-Encoding")) {
                        request.addHeader("Accept-Encoding", "gzip");
                    }
                }
            });

            HttpResponse response = c.execute(httpPost);
            entity = response.getEntity();
            // A reply without an entity skips parsing entirely and leaves result null.
            if (entity != null) {
                // A Simple JSON Response Read
                inputStream = entity.getContent();

                Header contentEncoding = entity.getContentEncoding();
                if (contentEncoding != null) {
                    HeaderElement[] codecs = contentEncoding.getElements();
                    for (HeaderElement codec : codecs) {
                        // Any codec named gzip, in any letter case, wraps the stream. The
                        // GZIPInputStream constructor reads the gzip header, so a bad gzip body
                        // fails here with an IOException.
                        if (codec.getName().equalsIgnoreCase("gzip")) {
                            inputStream = new GZIPInputStream(inputStream);
                        }
                    }
                }

                // Reads the whole body into memory using the platform default charset, because no
                // encoding is passed.
                String resultString = IOUtils.toString(inputStream);
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    // if there is an error object within the JSONObject, throw it
                    if ( resultObj.has("Error") ) {
                        throw getException(resultObj.getJSONObject("Error"));
                    }

                    result = resultObj;
                } catch (JSONException e) {
                    // Malformed JSON, or an Error member that is not an object, surfaces as
                    // ADriveException.
                    throw new ADriveException(e);
                }

            }
        } catch (RuntimeException ex) {
            // Unchecked failures from the HTTP stack or from parsing are wrapped as
            // ADriveException.
            throw new ADriveException(ex);
        } catch (IOException ex) {
            // I/O failures, including connection errors and bad gzip data, are reported as network
            // exceptions.
            throw new CloudDriveNetworkException(ex);
        } finally {
            // Releases this call's client. Failures in the cleanup below are only logged, so they
            // never replace the returned result or the exception already in flight.
            c.getConnectionManager().shutdown();
            // Close both the stream and the entity
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e){
                    // This is not fatal.
                    LOG.warn("IOException while closing HTTP InputStream", e);
                }
            }

            if (entity != null){
                try {
                    entity.consumeContent();
                }catch (IOException e){
                    LOG.warn("IOException while consuming HTTP response entity", e);
                }
            }
        }

        return result;
    }


    private String createRequestUrl(){
        Configuration config = Configuration.getInstance();
        boolean https = config.getBoolean("ADriveService.https", false);
        String endPoint = config.getString("ADriveService.endPoint");
        int port = config.getInteger("ADriveService.port", 80);
        String devServicePath = config.getString("ADriveService.path.device2");

        StringBuilder url = new StringBuilder();
        url.append(https ? "https://" : "http://");
        url.append(endPoint).append(":"+port) ;
        if (!TextUtils.isEmpty(devServicePath)) {
            if (!devServicePath.startsWith("/"))
                url.append("/");
            url.append(devServicePath);
        }

        return url.toString();
    }


}
