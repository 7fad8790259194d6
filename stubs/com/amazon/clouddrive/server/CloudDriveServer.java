// Stand-in for the cloud drive's REST service: its endpoint provider, metadata and content
// endpoints over HTTPS on 127.0.0.1, with the drive's account and nodes held in memory.
package com.amazon.clouddrive.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The drive of one customer. {@link #url()} is the endpoint provider's URL (the app's
 * CloudDriveService.endpointProvider setting); the provider hands out the metadata and content
 * URLs of this same server. The host (a test or the start program) sets the drive up and reads it
 * back through the public methods; ids there may be given in the service's base64url form or the
 * app's UUID form, and are returned in the service's form.
 */
public class CloudDriveServer {

    /**
     * The server's key and certificate, relative to the project folder (the working directory of
     * the tests and the start program); the host trusts its certificate.
     */
    public static final String KEYSTORE_PATH = "stubs/com/amazon/clouddrive/server/server.p12";
    public static final String KEYSTORE_PASSWORD = "clouddrive";

    private static final String PROVIDER_PATH = "/drive/v1";
    private static final String METADATA_PATH = "/metadata/drive/v1";
    private static final String CONTENT_PATH = "/content/drive/v1";
    private static final String TEMP_LINK_PATH = "/templink/";
    private static final int MAX_PAGE_SIZE = 200;
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /** A node of the drive: a file, a folder or the root folder. */
    private static final class Node {
        String id;
        String name;
        String kind;
        String status = "AVAILABLE";
        String parent;
        boolean root;
        long created;
        long modified;
        long version = 1;
        long contentVersion;
        byte[] content;
        String contentType;
        JSONObject properties = new JSONObject();
    }

    /** A request the service turns down with this status and message. */
    private static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Part {
        String name;
        String contentType;
        byte[] data;
    }

    private final int requestedPort;
    private HttpsServer server;
    private ExecutorService executor;

    /** All nodes by id, in the order they were made. */
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private final Map<String, String> tempLinks = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private String rootId;
    private String termsOfUse;
    private long lastTime;

    /**
     * @param port the port to listen on, or 0 for any free one. The drive starts with an active
     *             account and an empty root folder.
     */
    public CloudDriveServer(int port) {
        this.requestedPort = port;
        createAccount("1.0.0");
    }

    public synchronized void start() throws IOException {
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore(), KEYSTORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        }
        catch (GeneralSecurityException e) {
            throw new IOException("Cannot set up TLS", e);
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "cloud-drive-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int port() {
        return server.getAddress().getPort();
    }

    /** The endpoint provider's URL, e.g. https://127.0.0.1:8443/drive/v1. */
    public String url() {
        return base() + PROVIDER_PATH;
    }

    /** The root folder's id, or null while there is no account. */
    public synchronized String rootId() {
        return rootId;
    }

    public synchronized String addFolder(String name, String parentId) {
        Node node = newNode(name, "FOLDER", folder(parentId));
        return node.id;
    }

    /**
     * @param contentType the file's type, or null to have it told by the name as an upload does
     */
    public synchronized String addFile(String name, String parentId, byte[] bytes, String contentType) {
        Node node = newNode(name, "FILE", folder(parentId));
        setContent(node, bytes, contentType == null ? contentType(name, null) : contentType);
        return node.id;
    }

    /** Sets properties.{section}.{key} of a node, as an app that owns that section would. */
    public synchronized void setProperty(String id, String section, String key, String value) {
        Node node = existing(id);
        try {
            JSONObject block = node.properties.optJSONObject(section);
            if (block == null) {
                block = new JSONObject();
                node.properties.put(section, block);
            }
            block.put(key, value);
        }
        catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        touch(node);
    }

    public synchronized void rename(String id, String name) {
        Node node = existing(id);
        checkName(name, node.parent, node);
        node.name = name;
        touch(node);
    }

    public synchronized void move(String id, String parentId) {
        Node node = existing(id);
        Node parent = folder(parentId);
        checkName(node.name, parent.id, node);
        node.parent = parent.id;
        touch(node);
    }

    /** New content for a file, as another device would upload it. */
    public synchronized void updateContent(String id, byte[] bytes) {
        Node node = existing(id);
        if (!"FILE".equals(node.kind)) {
            throw new IllegalArgumentException("Not a file: " + id);
        }
        setContent(node, bytes, node.contentType);
    }

    /** Moves a node, and everything under it, to the trash. */
    public synchronized void trash(String id) {
        trash(existing(id), true);
    }

    /** Deletes a node and everything under it for good. */
    public synchronized void remove(String id) {
        Node node = existing(id);
        for (Node child : children(node.id)) {
            remove(child.id);
        }
        nodes.remove(node.id);
    }

    /** A node as the service answers it, or null when there is none. */
    public synchronized JSONObject node(String id) {
        Node node = nodes.get(cloudId(id));
        return node == null ? null : toJson(node, false);
    }

    /** Every node, trashed ones too, in the order they were made. */
    public synchronized List<JSONObject> nodes() {
        List<JSONObject> result = new ArrayList<>();
        for (Node node : nodes.values()) {
            result.add(toJson(node, false));
        }
        return result;
    }

    /** A file's bytes. */
    public synchronized byte[] content(String id) {
        Node node = existing(id);
        return node.content == null ? null : node.content.clone();
    }

    /** The requests served so far, as "METHOD /path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Closes the customer's drive: its nodes are gone until an account is created again. */
    public synchronized void removeAccount() {
        nodes.clear();
        tempLinks.clear();
        rootId = null;
        termsOfUse = null;
    }

    public static KeyStore keyStore() throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE_PATH)) {
            store.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        return store;
    }

    // ---- the service

    private void handle(HttpExchange exchange) throws IOException {
        // No Authorization header is read anywhere here, so any request is served; the real
        // service answers only requests that carry a customer's access token.
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            Map<String, String> query = parseQuery(rawQuery);
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                requests.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
            }
            try {
                if (path.startsWith(TEMP_LINK_PATH) && "GET".equals(method)) {
                    serveTempLink(exchange, path.substring(TEMP_LINK_PATH.length()));
                    return;
                }
                JSONObject answer;
                int status = 200;
                if (path.equals(PROVIDER_PATH + "/account/endpoint")) {
                    requireMethod(method, "GET");
                    answer = endpoints();
                }
                else if (path.startsWith(METADATA_PATH + "/")) {
                    String sub = path.substring(METADATA_PATH.length());
                    if (sub.equals("/account/info")) {
                        requireMethod(method, "GET");
                        answer = accountInfo();
                    }
                    else if (sub.equals("/account")) {
                        requireMethod(method, "POST");
                        answer = createAccount(parseJson(body));
                    }
                    else if (sub.equals("/nodes") || sub.equals("/nodes/")) {
                        if ("GET".equals(method)) {
                            answer = listNodes(query);
                        }
                        else {
                            requireMethod(method, "POST");
                            answer = createFolder(parseJson(body));
                            status = 201;
                        }
                    }
                    else if (sub.startsWith("/nodes/") && sub.indexOf('/', "/nodes/".length()) < 0) {
                        requireMethod(method, "GET");
                        answer = nodeInfo(sub.substring("/nodes/".length()), "true".equals(query.get("tempLink")));
                    }
                    else if (sub.startsWith("/trash/") && sub.indexOf('/', "/trash/".length()) < 0) {
                        requireMethod(method, "PUT");
                        answer = trash(sub.substring("/trash/".length()), "true".equals(query.get("recurse")));
                    }
                    else {
                        throw new Failure(404, "No such resource: " + path);
                    }
                }
                else if (path.startsWith(CONTENT_PATH + "/")) {
                    String sub = path.substring(CONTENT_PATH.length());
                    String type = exchange.getRequestHeaders().getFirst("Content-Type");
                    if (sub.equals("/nodes")) {
                        requireMethod(method, "POST");
                        answer = upload(parseMultipart(body, type));
                        status = 201;
                    }
                    else if (sub.startsWith("/nodes/") && sub.endsWith("/content")
                        && sub.length() > "/nodes//content".length()) {
                        requireMethod(method, "PUT");
                        String id = sub.substring("/nodes/".length(), sub.length() - "/content".length());
                        answer = replaceContent(id, parseMultipart(body, type));
                    }
                    else {
                        throw new Failure(404, "No such resource: " + path);
                    }
                }
                else {
                    throw new Failure(404, "No such resource: " + path);
                }
                sendJson(exchange, status, answer);
            }
            catch (Failure e) {
                sendJson(exchange, e.status, new JSONObject().put("message", e.getMessage()));
            }
        }
        catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        }
        finally {
            exchange.close();
        }
    }

    private JSONObject endpoints() throws JSONException {
        return new JSONObject()
            .put("customerExists", hasAccount())
            .put("metadataUrl", base() + METADATA_PATH)
            .put("contentUrl", base() + CONTENT_PATH);
    }

    private synchronized JSONObject accountInfo() throws JSONException {
        JSONObject info = new JSONObject().put("status", hasAccount() ? "ACTIVE" : "INACTIVE");
        if (termsOfUse != null) {
            info.put("termsOfUse", termsOfUse);
        }
        return info;
    }

    private synchronized JSONObject createAccount(JSONObject request) throws Failure, JSONException {
        String terms = request.optString("termsOfUse", null);
        if (terms == null || terms.isEmpty()) {
            throw new Failure(400, "termsOfUse is required");
        }
        if (hasAccount()) {
            throw new Failure(409, "Account already exists");
        }
        createAccount(terms);
        return accountInfo();
    }

    private synchronized JSONObject listNodes(Map<String, String> query) throws Failure, JSONException {
        requireAccount();
        Predicate<JSONObject> filter;
        try {
            filter = NodeFilter.parse(query.get("filters"));
        }
        catch (IllegalArgumentException e) {
            throw new Failure(400, e.getMessage());
        }
        List<JSONObject> matches = new ArrayList<>();
        for (Node node : nodes.values()) {
            JSONObject json = toJson(node, false);
            if (filter.test(json)) {
                matches.add(json);
            }
        }
        if (query.containsKey("sort")) {
            matches.sort(sortOrder(query.get("sort")));
        }
        int limit = MAX_PAGE_SIZE;
        if (query.containsKey("limit")) {
            try {
                limit = Integer.parseInt(query.get("limit"));
            }
            catch (NumberFormatException e) {
                limit = 0;
            }
            if (limit < 1 || limit > MAX_PAGE_SIZE) {
                throw new Failure(400, "limit must be 1 to " + MAX_PAGE_SIZE);
            }
        }
        int start = 0;
        if (query.containsKey("startToken")) {
            try {
                start = Integer.parseInt(new String(Base64.getUrlDecoder().decode(query.get("startToken")),
                    StandardCharsets.UTF_8));
            }
            catch (IllegalArgumentException e) {
                start = -1;
            }
            if (start < 0) {
                throw new Failure(400, "Bad startToken");
            }
        }
        int end = Math.min(matches.size(), start + limit);
        JSONArray data = new JSONArray();
        for (int i = start; i < end; i++) {
            data.put(matches.get(i));
        }
        JSONObject answer = new JSONObject().put("count", matches.size()).put("data", data);
        if (end < matches.size()) {
            answer.put("nextToken", Base64.getUrlEncoder().withoutPadding()
                .encodeToString(String.valueOf(end).getBytes(StandardCharsets.UTF_8)));
        }
        return answer;
    }

    private static Comparator<JSONObject> sortOrder(String sort) throws Failure {
        Comparator<JSONObject> order = null;
        try {
            JSONArray keys = new JSONArray(sort);
            for (int i = 0; i < keys.length(); i++) {
                String[] words = keys.getString(i).trim().split("\\s+");
                final String field = words[0];
                if (!NodeFilter.FIELDS.contains(field) || words.length > 2
                    || (words.length == 2 && !words[1].equals("ASC") && !words[1].equals("DESC"))) {
                    throw new Failure(400, "Bad sort: " + keys.getString(i));
                }
                Comparator<JSONObject> key = (a, b) -> compare(NodeFilter.lookup(a, field), NodeFilter.lookup(b, field));
                if (words.length == 2 && words[1].equals("DESC")) {
                    key = key.reversed();
                }
                order = order == null ? key : order.thenComparing(key);
            }
        }
        catch (JSONException e) {
            throw new Failure(400, "Bad sort: " + sort);
        }
        return order == null ? (a, b) -> 0 : order;
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private synchronized JSONObject nodeInfo(String id, boolean tempLink) throws Failure, JSONException {
        requireAccount();
        return toJson(found(id), tempLink);
    }

    private synchronized JSONObject createFolder(JSONObject request) throws Failure, JSONException {
        requireAccount();
        if (!"FOLDER".equals(request.optString("kind"))) {
            throw new Failure(400, "Only folders are made here; files go to the content endpoint");
        }
        Node node = newNode(request, "FOLDER");
        return toJson(node, false);
    }

    private synchronized JSONObject upload(Map<String, Part> parts) throws Failure, JSONException {
        requireAccount();
        Part metadata = parts.get("metadata");
        Part file = parts.get("file");
        if (metadata == null || file == null) {
            throw new Failure(400, "The upload needs a 'metadata' and a 'file' part");
        }
        JSONObject request = parseJson(metadata.data);
        if (!"FILE".equals(request.optString("kind"))) {
            throw new Failure(400, "kind must be FILE");
        }
        Node node = newNode(request, "FILE");
        setContent(node, file.data, contentType(node.name, file.contentType));
        return toJson(node, false);
    }

    private synchronized JSONObject replaceContent(String id, Map<String, Part> parts) throws Failure, JSONException {
        requireAccount();
        Node node = found(id);
        Part file = parts.get("file");
        if (file == null) {
            throw new Failure(400, "The upload needs a 'file' part");
        }
        if (!"FILE".equals(node.kind)) {
            throw new Failure(400, "Not a file: " + id);
        }
        setContent(node, file.data, node.contentType);
        return toJson(node, false);
    }

    private synchronized JSONObject trash(String id, boolean recurse) throws Failure, JSONException {
        requireAccount();
        Node node = found(id);
        if (node.root) {
            throw new Failure(400, "The root folder cannot be trashed");
        }
        trash(node, recurse);
        return toJson(node, false);
    }

    private void serveTempLink(HttpExchange exchange, String token) throws IOException, Failure, JSONException {
        byte[] bytes;
        String type;
        synchronized (this) {
            Node node = nodes.get(tempLinks.get(token));
            if (node == null || node.content == null) {
                throw new Failure(404, "No such link");
            }
            bytes = node.content;
            type = node.contentType;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- the drive

    private void createAccount(String terms) {
        termsOfUse = terms;
        Node root = new Node();
        root.id = newId();
        root.kind = "FOLDER";
        root.root = true;
        root.created = now();
        root.modified = root.created;
        nodes.put(root.id, root);
        rootId = root.id;
    }

    private boolean hasAccount() {
        return rootId != null;
    }

    private void requireAccount() throws Failure {
        if (!hasAccount()) {
            throw new Failure(403, "The customer has no drive account");
        }
    }

    /** A node made through the service from a request's name, kind and parents. */
    private Node newNode(JSONObject request, String kind) throws Failure {
        String name = request.optString("name");
        JSONArray parents = request.optJSONArray("parents");
        if (name.isEmpty() || parents == null || parents.length() != 1) {
            throw new Failure(400, "A node needs a name and one parent");
        }
        Node parent = nodes.get(parents.optString(0));
        if (parent == null || !"FOLDER".equals(parent.kind) || !"AVAILABLE".equals(parent.status)) {
            throw new Failure(400, "No such parent folder: " + parents.optString(0));
        }
        if (conflict(name, parent.id, null) != null) {
            throw new Failure(409, "Node with the name " + name + " already exists in the folder");
        }
        Node node = newNode(name, kind, parent);
        JSONObject properties = request.optJSONObject("properties");
        if (properties != null) {
            try {
                node.properties = new JSONObject(properties.toString());
            }
            catch (JSONException e) {
                throw new Failure(400, "Bad properties");
            }
        }
        return node;
    }

    private Node newNode(String name, String kind, Node parent) {
        checkName(name, parent.id, null);
        Node node = new Node();
        node.id = newId();
        node.name = name;
        node.kind = kind;
        node.parent = parent.id;
        node.created = now();
        node.modified = node.created;
        nodes.put(node.id, node);
        return node;
    }

    private void checkName(String name, String parentId, Node self) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("No name");
        }
        if (conflict(name, parentId, self) != null) {
            throw new IllegalArgumentException("Name already used in the folder: " + name);
        }
    }

    /** An available node other than self with this name in the folder, or null. */
    private Node conflict(String name, String parentId, Node self) {
        for (Node node : children(parentId)) {
            if (node != self && "AVAILABLE".equals(node.status) && name.equals(node.name)) {
                return node;
            }
        }
        return null;
    }

    private List<Node> children(String parentId) {
        List<Node> result = new ArrayList<>();
        for (Node node : nodes.values()) {
            if (parentId.equals(node.parent)) {
                result.add(node);
            }
        }
        return result;
    }

    private void setContent(Node node, byte[] bytes, String contentType) {
        node.content = bytes.clone();
        node.contentType = contentType;
        node.contentVersion++;
        if (node.contentVersion > 1) {
            node.version++;
        }
        node.modified = now();
    }

    private void trash(Node node, boolean recurse) {
        if (recurse) {
            for (Node child : children(node.id)) {
                trash(child, true);
            }
        }
        if (!"TRASH".equals(node.status)) {
            node.status = "TRASH";
            touch(node);
        }
    }

    private void touch(Node node) {
        node.version++;
        node.modified = now();
    }

    private Node existing(String id) {
        Node node = nodes.get(cloudId(id));
        if (node == null) {
            throw new IllegalArgumentException("No such node: " + id);
        }
        return node;
    }

    private Node folder(String id) {
        Node node = existing(id);
        if (!"FOLDER".equals(node.kind)) {
            throw new IllegalArgumentException("Not a folder: " + id);
        }
        return node;
    }

    private Node found(String id) throws Failure {
        Node node = nodes.get(id);
        if (node == null) {
            throw new Failure(404, "No such node: " + id);
        }
        return node;
    }

    private JSONObject toJson(Node node, boolean tempLink) {
        try {
            JSONObject json = new JSONObject()
                .put("id", node.id)
                .put("kind", node.kind)
                .put("status", node.status)
                .put("isRoot", node.root)
                .put("parents", node.parent == null ? new JSONArray() : new JSONArray().put(node.parent))
                .put("version", node.version)
                .put("createdDate", format(node.created))
                .put("modifiedDate", format(node.modified))
                .put("properties", new JSONObject(node.properties.toString()));
            if (node.name != null) {
                json.put("name", node.name);
            }
            if ("FILE".equals(node.kind)) {
                json.put("contentProperties", new JSONObject()
                    .put("size", node.content.length)
                    .put("version", node.contentVersion)
                    .put("contentType", node.contentType)
                    .put("extension", extension(node.name))
                    .put("md5", md5(node.content)));
                if (tempLink) {
                    String token = UUID.randomUUID().toString();
                    tempLinks.put(token, node.id);
                    json.put("tempLink", base() + TEMP_LINK_PATH + token);
                }
            }
            return json;
        }
        catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers

    private String base() {
        return "https://127.0.0.1:" + port();
    }

    /** A time later than every one handed out before, so each change shows in modifiedDate. */
    private synchronized long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static String format(long time) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static String newId() {
        UUID uuid = UUID.randomUUID();
        ByteBuffer bytes = ByteBuffer.allocate(16);
        bytes.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.array());
    }

    /** The service's form of an id given in either form. */
    private static String cloudId(String id) {
        if (id != null && id.length() == 36) {
            UUID uuid = UUID.fromString(id);
            ByteBuffer bytes = ByteBuffer.allocate(16);
            bytes.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.array());
        }
        return id;
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The type known for the name's extension, else the one the uploader gave. */
    private static String contentType(String name, String given) {
        String known = URLConnection.getFileNameMap().getContentTypeFor(name);
        if (known != null) {
            return known;
        }
        return given == null ? "application/octet-stream" : given;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void requireMethod(String method, String expected) throws Failure {
        if (!expected.equals(method)) {
            throw new Failure(405, "Method not allowed: " + method);
        }
    }

    private static JSONObject parseJson(byte[] body) throws Failure {
        try {
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        }
        catch (JSONException e) {
            throw new Failure(400, "Bad JSON: " + e.getMessage());
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, Part> parseMultipart(byte[] body, String contentType) throws Failure {
        String boundary = null;
        if (contentType != null && contentType.toLowerCase(Locale.US).startsWith("multipart/form-data")) {
            for (String param : contentType.split(";")) {
                param = param.trim();
                if (param.startsWith("boundary=")) {
                    boundary = param.substring("boundary=".length()).replace("\"", "");
                }
            }
        }
        if (boundary == null) {
            throw new Failure(400, "Expected a multipart/form-data body");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 2 > body.length) {
                break;
            }
            if (body[pos] == '-' && body[pos + 1] == '-') {
                return parts;
            }
            pos += 2;
            int headersEnd = indexOf(body, headerEnd, pos);
            if (headersEnd < 0) {
                break;
            }
            Part part = new Part();
            for (String header : new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = header.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = header.substring(0, colon).trim();
                String value = header.substring(colon + 1).trim();
                if (name.equalsIgnoreCase("Content-Type")) {
                    part.contentType = value;
                }
                else if (name.equalsIgnoreCase("Content-Disposition")) {
                    part.name = dispositionParam(value, "name");
                }
            }
            int dataStart = headersEnd + headerEnd.length;
            int dataEnd = indexOf(body, nextDelimiter, dataStart);
            if (dataEnd < 0) {
                break;
            }
            part.data = Arrays.copyOfRange(body, dataStart, dataEnd);
            if (part.name != null) {
                parts.put(part.name, part);
            }
            pos = dataEnd + 2;
        }
        throw new Failure(400, "Malformed multipart body");
    }

    private static String dispositionParam(String disposition, String param) {
        for (String item : disposition.split(";")) {
            item = item.trim();
            if (item.startsWith(param + "=")) {
                return item.substring(param.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** Sends JSON, gzipped when the client accepts that. */
    private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
