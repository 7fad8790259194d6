/*
 * Shows one first-time-use topic screen, chosen by the ftue_screen intent extra, and can ask a
 * remote service to email the user instructions for that topic. onCreate sets up the side panel
 * and topic view, and wires the send button to a SendFtueEmail task when the screen has an email
 * key. For the EMAIL screen it fills the description with the device email address, taken from the
 * intent or fetched from the customer attribute store. SendFtueEmail sends an authenticated JSON
 * POST on a background thread and reports only whether the status was 2xx, which the button then
 * reflects.
 */
package com.amazon.zico.ftue;

import amazon.dialog.AmazonNoWifiDialog;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.clouddrive.device.config.Configuration;
import com.amazon.clouddrive.network.NetworkConnectivity;
import com.amazon.identity.auth.device.api.AuthenticatedHttpPost;
import com.amazon.identity.auth.device.api.AuthenticationAwareHttpClient;
import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.AuthenticationType;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.controller.DomainController;
import com.amazon.zico.controller.SidePanelController;
import com.amazon.zico.legacy.R;
import com.amazon.zico.model.FtueScreen;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.view.FtueTopicView;
import com.amazon.zico.view.SidePanelView;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

import javax.inject.Inject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

public class FtueActivity extends AbstractActivity {

    private static final Logger LOG = LogUtil.getLogger(FtueActivity.class);
    /**
     * Both values are sent as typeOfEmailRequested in the request body; the cloud drive one is
     * chosen only for the cd_email key.
     */
    public static final String WEB_BROWSER_EMAIL_KEY = "ClipFromWebInstructions";
    public static final String CLOUD_DRIVE_EMAIL_KEY = "SyncWithCloudInstructions";

    @Inject
    SidePanelView sidePanelView;
    @Inject
    FtueTopicView ftueTopicView;
    @Inject
    SidePanelController sidePanelController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ftue);
        // The injected views are used right after the base onCreate, so injection must be complete
        // by this point.
        sidePanelView.init();

        Intent intent = getIntent();
        if (intent == null) {
            // guard against a missing intent
            LOG.warn("FtueActivity started with null intent");
            // Finishing here also skips all topic setup, since the rest of onCreate sits in the
            // else branch.
            finish();
        } else {
            String ftueScreenName = intent.getStringExtra("ftue_screen");
            final FtueScreen ftueScreen = FtueScreen.fromKey(ftueScreenName);
            ftueTopicView.init(ftueScreen);

            // Screens without an email key get no click handler, and the button is not made
            // visible here.
            if (ftueScreen.emailKey != null) {
                final Button sendButton = (Button) findViewById(R.id.ftue_send_button);
                sendButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Without a connection only the no-Wi-Fi dialog is shown and no request
                        // task is started.
                        if (!NetworkConnectivity.getInstance().deviceHasNetworkConnection()) {
                            //No Wifi or Reception handling
                            AmazonNoWifiDialog dialog = new AmazonNoWifiDialog(FtueActivity.this);
                            dialog.show();
                        } else {
                            LOG.debug("Sending email: " + ftueScreen.emailKey);
                            sendButton.setText(R.string.ftue_sending_email);
                            // Disabling the button before the task starts stops a second tap from
                            // sending a duplicate request while the first is in flight.
                            sendButton.setEnabled(false);

                            // The thread pool executor lets this task run alongside other
                            // AsyncTasks instead of queuing behind them on the default serial
                            // executor.
                            new SendFtueEmail(FtueActivity.this.getApplicationContext(), ftueScreen.emailKey) {
                                @Override
                                protected void onPostExecute(Boolean result) {
                                    // onPostExecute runs on the UI thread, so the button can be
                                    // touched here, and a null result counts as failure. On
                                    // success the button stays disabled with the sent text. On
                                    // failure a toast shows and the button is reset so the user
                                    // can retry.
                                    boolean emailSent = result == null ? false : result;
                                    if (emailSent) {
                                        sendButton.setText(R.string.ftue_email_sent);
                                    } else {
                                        Toast.makeText(FtueActivity.this, R.string.ftue_email_failed, Toast.LENGTH_SHORT)
                                                .show();
                                        sendButton.setText(R.string.ftue_send_email);
                                        sendButton.setEnabled(true);
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); //Parallel Background Threads
                        }
                    }
                });
                // Shown only after the click handler is attached.
                sendButton.setVisibility(View.VISIBLE);
            }

            if (ftueScreen == FtueScreen.EMAIL) {
                String deviceEmailAddress = intent.getStringExtra("device_email");

                if (deviceEmailAddress != null) {
                    // An address passed in the intent is used directly and no lookup is made.
                    updateWithDeviceEmail(deviceEmailAddress);
                } else {
                    // No device email passed in; fetch it from the account
                    final Handler handler = new Handler() {
                    };

                    // Results are posted through the handler created above on the UI thread. The
                    // description is therefore updated on the main thread, whichever thread the
                    // callback runs on.
                    final String account = new MAPAccountManager(this).getAccount();
                    CustomerAttributeStore caStore = CustomerAttributeStore
                            .getInstance(this);

                    // With no registered account nothing is fetched and the description keeps
                    // whatever text it already has.
                    if(account != null) {
                         caStore.getAttribute(
                                 account, "com.amazon.dcp.sso.property.deviceemail",
                                 new com.amazon.identity.auth.device.api.Callback() {
                                     @Override
                                     public void onSuccess(final Bundle result) {
                                         LOG.trace("Getting device email: onSuccess, result=" + result);
                                         final String deviceEmailAddress = result.getString("value_key");
                                         handler.post(new Runnable() {
                                             @Override
                                             public void run() {
                                                 updateWithDeviceEmail(deviceEmailAddress);
                                             }
                                         });
                                     }
                                     @Override
                                     public void onError(final Bundle result) {
                                         // A failed lookup is only logged and the description is
                                         // not changed.
                                         LOG.error("Getting device email: onError method is called");
                                     }
                                 });
                    }
                }
            }
        }
    }

    /**
     * <p/>
     * A utility class for doing all low level HTTP communication work for sending message to
     * kindle.
     */
    private class SendFtueEmail extends AsyncTask<Void, Void, Boolean> {
        /**
         * Context used for the account and authentication lookups, plus the key that picks which
         * email type is requested.
         */
        final private Context context;
        final private String emailKey;

        private SendFtueEmail(Context context, String emailKey) {
            this.context = context;
            this.emailKey = emailKey;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            LOG.trace("SendFtueEmail receiver");
            // Create a client
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // Requests go out through the auth-aware wrapper, while the gzip interceptor below is
            // added to the DefaultHttpClient it wraps.
            AuthenticationAwareHttpClient authAwareClient = new AuthenticationAwareHttpClient(httpClient);

            // Get the account to authenticate with
            MAPAccountManager amazonAccount = new MAPAccountManager(context);
            // Without a registered account no request is built, and the task falls through to
            // return false.
            if (amazonAccount.getAccount() != null) {

                AuthenticationMethodFactory authFactory = new AuthenticationMethodFactory(context,
                        amazonAccount.getAccount());
                // Requests are signed with the ADP authenticator for the current account.
                AuthenticationMethod authMethod =
                        authFactory.newAuthenticationMethod(AuthenticationType.ADPAuthenticator);
                AuthenticatedHttpPost httpPost = new AuthenticatedHttpPost(createRequestUrl(),
                        authMethod);

                // Adding the required headers
                httpPost.addHeader("Content-Type", "application/json");

                // version name
                String userAgent = USER_AGENT_STRING_PREFIX;
                String version;
                Application application = LegacyZicoApplication.getInstance();
                PackageInfo pInfo;

                try {
                    pInfo = application.getPackageManager().getPackageInfo(
                            application.getPackageName(), 0
                    );
                    version = pInfo.versionName;
                    // The header becomes the prefix plus the installed version name, for example
                    // zico/2.1 for version 2.1.
                    userAgent += version;

                    // identify the application version in the user agent
                    LOG.debug("Adding User-Agent header : {}", userAgent);
                    httpPost.addHeader("User-Agent", userAgent);

                    // Adding the request body
                    JSONObject reqJSON = new JSONObject();
                    JSONObject clientInfoJSON = new JSONObject();
                    clientInfoJSON.put("appName", "DocsApp");
                    clientInfoJSON.put("appVersion", version);
                    // The body has the shape {ClientInfo:{appName, appVersion, os,
                    // osArchitecture}, typeOfEmailRequested}. os is built from the release
                    // codename and osArchitecture from the SDK level, so SDK_INT 19 gives
                    // Android_19.
                    String deviceType = "Tablets_" + Build.VERSION.CODENAME;
                    clientInfoJSON.put("os", deviceType);
                    String osVersion = "Android_" + Build.VERSION.SDK_INT;
                    clientInfoJSON.put("osArchitecture", osVersion);
                    reqJSON.put("ClientInfo", clientInfoJSON);
                    // emailKey is non-null here because the task is only started for screens that
                    // have one. Any key other than cd_email requests the web browser instructions.
                    if ( emailKey.equals("cd_email") ) {
                        reqJSON.put("typeOfEmailRequested", CLOUD_DRIVE_EMAIL_KEY);
                    } else {
                        reqJSON.put("typeOfEmailRequested", WEB_BROWSER_EMAIL_KEY);

                    }

                    StringEntity se = new StringEntity(reqJSON.toString(), "UTF-8");

                    se.setContentType("application/json");
                    httpPost.setEntity(se);

                    // Setting the support for the gzip encoding
                    httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
                                                         public void process(
                                                                 final HttpRequest request,
                                                                 final HttpContext context)
                                                                 throws HttpException,
                                                                 IOException {
                                                             if (!request.containsHeader("Accept-Encoding")) {
                                                                 request
                                                                         .addHeader("Accept-Encoding", "gzip");
                                                             }
                                                         }

                                                     }
                    );

                    LOG.debug("requestEntity: {}", se.toString());
                    LOG.debug("request line: {}", httpPost.getRequestLine().toString());

                    HttpResponse response = authAwareClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();

                    if (entity != null) {

                        InputStream is = entity.getContent();

                        // If the response is GZIP-ed
                        Header ceheader = entity.getContentEncoding();
                        // The stream is wrapped in a GZIPInputStream only when the
                        // Content-Encoding header lists gzip. The decoded body is only logged and
                        // does not affect the result.
                        if (ceheader != null) {
                            HeaderElement[] codecs = ceheader.getElements();
                            for (HeaderElement codec : codecs) {
                                if (codec.getName().equalsIgnoreCase("gzip")) {
                                    is = new GZIPInputStream(is);
                                }
                            }
                        }

                        String svcResponse = IOUtils.toString(is);
                        LOG.debug("Service response string: {}", svcResponse);

                    }

                    int statusCode = response.getStatusLine().getStatusCode();
                    // Success is judged only by a 2xx status, so 204 returns true while 302 or 500
                    // return false.
                    return statusCode >= 200 && statusCode < 300;

                } catch (PackageManager.NameNotFoundException e) {
                    // Each caught exception is logged and falls through to return false, so the
                    // caller sees these failures only as a false result.
                    e.printStackTrace();
                } catch (JSONException je) {
                    LOG.error(
                            "Could not create SendEmailToUser JSON request object : " + je
                                    .getLocalizedMessage());
                    je.printStackTrace();
                } catch (UnsupportedEncodingException ue) {
                    LOG.error("Could not create StringEntity : " + ue.getLocalizedMessage());
                    ue.printStackTrace();
                } catch (IOException ie) {
                    LOG.error("IOException Error sending email : " + ie.getLocalizedMessage());
                    ie.printStackTrace();
                } catch (final RuntimeException re) {
                    LOG.error("Error sending email : " + re.getLocalizedMessage());
                    re.printStackTrace();
                }

            }

            return false;
        }

        private String createRequestUrl() {
            // Pick the endpoint
            final Configuration config = Configuration.getInstance();
            // The second arguments are fallbacks, so the scheme defaults to http and the port to
            // 443; host and path come from configuration with no fallback.
            final boolean useHttps = config.getBoolean(
                    "SendToKindleService.https.prod",
                    false
            );
            final String host = config.getString("SendToKindleService.endPoint.prod");
            final int port = config.getInteger(
                    "SendToKindleService.port.prod",
                    443
            );

            final String path = config.getString("SendToKindleService.path.SendEmailToUser");

            // Create the request URL
            final StringBuilder sb = new StringBuilder();

            // Prepare the URL for the service endpoint
            sb.append(useHttps ? "https://" : "http://").append(host).append(":").append(port);
            if (!StringUtils.isEmpty(path)) {
                if (!path.startsWith("/")) {
                    sb.append("/");
                }
                sb.append(path);
            }

            LOG.debug("SbString in CreateRequestURL: " + sb.toString());

            return sb.toString();
        }

        // Constants
        private static final String USER_AGENT_STRING_PREFIX = "zico/";
    }

    @Override
    protected Iterable<DomainController> getChildControllers() {
        // The side panel controller is the only child controller handed to the base class.
        return ImmutableList.of(sidePanelController);
    }

    private void updateWithDeviceEmail(String deviceEmailAddress) {
        // The address is substituted into the format resource string. Callers must be on the UI
        // thread, which the handler post above ensures when the address is fetched.
        TextView descriptionText = (TextView) findViewById(R.id.ftue_description);
        descriptionText
                .setText(String.format(getString(R.string.ftue_email_description_with_device_email),
                        deviceEmailAddress));
    }
}
