// Stand-in for the instructions-mail service that the first-use screens ask to e-mail the user
// how to add documents (configured in res/raw/configuration as SendToKindleService.*): an HTTPS
// endpoint on 127.0.0.1 that checks each request and "sends" the mail by putting it in an outbox.
package com.amazon.instructionsmail.server;

import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST /SendEmailToUser with a JSON body {ClientInfo: {appName, appVersion, os, osArchitecture},
 * typeOfEmailRequested}, made for a signed-in account (the sign-in stand-in's account header).
 * A good request puts one mail to the account's device e-mail address in the outbox and answers
 * 200 with a JSON status; anything else is refused with 4xx and sends nothing.
 */
public final class InstructionsMailServer {

    public static final int PORT = 8444;
    public static final String PATH = "/SendEmailToUser";
    public static final String KEYSTORE_PATH = "stubs/com/amazon/instructionsmail/server/mailserver.p12";
    static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    /** The kinds of instructions the service knows, by their request name. */
    public static final List<String> EMAIL_TYPES = Arrays.asList("SyncWithCloudInstructions", "ClipFromWebInstructions");

    private static final String DEVICE_EMAIL_ATTRIBUTE = "com.amazon.dcp.sso.property.deviceemail";

    /** One mail the service sent. */
    public static final class Mail {
        public final String account;
        public final String to;
        public final String type;
        public final String appName;

        Mail(String account, String to, String type, String appName) {
            this.account = account;
            this.to = to;
            this.type = type;
            this.appName = appName;
        }

        @Override
        public String toString() {
            return "Mail{to=" + to + ", type=" + type + ", account=" + account + ", app=" + appName + "}";
        }
    }

    private static HttpsServer server;
    private static final List<Mail> outbox = new ArrayList<>();

    private InstructionsMailServer() {
    }

    /** Starts listening on 127.0.0.1:PORT; does nothing when already running. */
    public static synchronized void start() throws IOException, GeneralSecurityException {
        if (server != null) {
            return;
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", InstructionsMailServer::handle);
        https.start();
        server = https;
    }

    /** Stops listening: requests are then refused at the connection. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The mails sent so far, oldest first. */
    public static List<Mail> outbox() {
        synchronized (outbox) {
            return new ArrayList<>(outbox);
        }
    }

    public static KeyStore keyStore() throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE_PATH)) {
            store.load(in, KEYSTORE_PASSWORD);
        }
        return store;
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                answer(exchange, 404, "NotFound", "no such operation");
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "MethodNotAllowed", "POST only");
                return;
            }
            String account = exchange.getRequestHeaders().getFirst(AuthenticationMethod.ACCOUNT_HEADER);
            if (!AuthenticationMethod.isRegisteredAccount(account)) {
                answer(exchange, 401, "Unauthorized", "request not made for a signed-in account");
                return;
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType == null || !contentType.startsWith("application/json")) {
                answer(exchange, 415, "UnsupportedMediaType", "JSON body expected");
                return;
            }
            Mail mail;
            try {
                mail = mailFor(account, new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                answer(exchange, 400, "BadRequest", e.getMessage());
                return;
            }
            synchronized (outbox) {
                outbox.add(mail);
            }
            answer(exchange, 200, "Sent", mail.to);
        } finally {
            exchange.close();
        }
    }

    /** The mail a valid request asks for; throws JSONException on a missing or unknown field. */
    private static Mail mailFor(String account, JSONObject request) throws JSONException {
        JSONObject clientInfo = request.getJSONObject("ClientInfo");
        for (String field : new String[] { "appName", "appVersion", "os", "osArchitecture" }) {
            if (clientInfo.getString(field).isEmpty()) {
                throw new JSONException("ClientInfo." + field + " is empty");
            }
        }
        String type = request.getString("typeOfEmailRequested");
        if (!EMAIL_TYPES.contains(type)) {
            throw new JSONException("Unknown typeOfEmailRequested: " + type);
        }
        Bundle email = CustomerAttributeStore.getInstance(null).peekAttribute(account, DEVICE_EMAIL_ATTRIBUTE);
        String to = CustomerAttributeStore.getValueOrAttributeDefault(email);
        if (to == null) {
            throw new JSONException("The account has no device e-mail address");
        }
        return new Mail(account, to, type, clientInfo.getString("appName"));
    }

    private static void answer(HttpExchange exchange, int status, String result, String detail) throws IOException {
        byte[] body;
        try {
            body = new JSONObject().put("status", result).put("detail", detail).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (acceptEncoding != null && acceptEncoding.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
