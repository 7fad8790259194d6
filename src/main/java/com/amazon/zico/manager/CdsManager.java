/*
 * Talks to a remote file-storage service over HTTP to create the account, list nodes, read node
 * info and download links, upload files, create folders and move nodes to trash. Each public
 * operation first checks that the device has an account and a connection, and converts device
 * object ids to service ids. It then wraps its requests in an HttpSessionAction and hands it to
 * runHttpSession, which sets OAuth on the action, resolves and caches the metadata and content
 * endpoints on first use, runs the action and shuts the client's connection manager down. Most
 * listings go through the paging fetchByFilter. The endpoint and auth fields are shared state that
 * resetAccount clears and later sessions rebuild.
 */
package com.amazon.zico.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.amazon.clouddrive.device.config.Configuration;
import com.amazon.identity.auth.device.api.AuthenticatedHttpGet;
import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.AuthenticationType;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.zico.Constants;
import com.amazon.zico.exception.CloudDriveException;
import com.amazon.zico.exception.CloudDriveException.Reason;
import com.amazon.zico.manager.internal.CdsManagerCheckForUpdatesState;
import com.amazon.zico.manager.internal.CdsManagerHttpUtil;
import com.amazon.zico.manager.internal.CdsManagerIdsUtil;
import com.amazon.zico.manager.internal.CdsManagerParseUtil;
import com.amazon.zico.manager.internal.HttpSessionAction;
import com.amazon.zico.model.Source;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;
import com.amazon.zico.model.clouddrive.CloudDriveObjectType;
import com.amazon.zico.util.FileUtil;
import com.amazon.zico.util.LogUtil;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * Cloud Drive manager implemented on top of the CDS service
 */
public class CdsManager implements CloudDriveManager {
    public static final String APP_ID_ENCODED_VALUE = "YW16bjEuYXBwbGljYXRpb24tb2EyLWNsaWVudC44M2UxMTNjNjM1Mzk0ZWQwODhhZGMxN2E3OTQzZjNlZA";

    private static final Logger LOG = LogUtil.getLogger(CdsManager.class);

    public static final String APP_ID_KEY = "x-amz-clouddrive-appid";
    /**
     * Configuration key of the CDS endpoint provider URL
     */
    private static final String ENDPOINT_PROVIDER_KEY = "CloudDriveService.endpointProvider";
    /**
     * Name of the section inside a node's properties object where uploadNewFile stores the four
     * values named below: source, installation id, local file name and sync id.
     */
    public static final String KINDLE_DOCS_PROPERTIES_SECTION = "KindleDocs";
    public static final String SYNC_ID_PROPERTY = "syncId";
    public static final String ORIGINAL_DEVICE_ID_PROPERTY = "originalDevice";
    public static final String ORIGINAL_FILE_NAME_PROPERTY = "originalFile";
    public static final String ORIGINAL_SOURCE_PROPERTY = "originalSource";

    /**
     * Package-visible so the injection adapter can assign it; used to build the account manager
     * and to check connectivity.
     */
    @Inject
    Context                 context;

    /**
     * Supplies the installation id that uploadNewFile records as the originating device.
     */
    @Inject
    SettingsManager         settings;

    /**
     * Rebuilt by initAuth at the start of every runHttpSession call and set back to null by
     * resetAccount.
     */
    private MAPAccountManager amazonAccount;
    private AuthenticationMethodFactory authFactory;
    private AuthenticationMethod authMethod;
    private String contentEndpoint;
    private String metadataEndpoint;

    /**
     * Maps asin to object id and is filled in bulk by getObjectIdByAsin. Weak keys let an entry
     * vanish once its key string is no longer referenced, so an asin seen before can miss again
     * and cause another full listing. The synchronized wrapper covers single get and put calls.
     */
    private final Map<String, String> idByAsin = Collections.synchronizedMap(new WeakHashMap<String, String>());

    @Inject
    public CdsManager() {
        LOG.trace("[CDM] new CdsManager instance is created!");
    }

    @Override
    public void resetAccount() {
        // Clearing metadataEndpoint under the lock makes the next session resolve endpoints again,
        // for whichever account is registered by then.
        synchronized (this) {
            amazonAccount = null;
            authFactory = null;
            authMethod = null;
            contentEndpoint = null;
            metadataEndpoint = null;
        }
    }

    @Override
    public void createAccount() throws CloudDriveException {
        LOG.trace("[CDM] createAccount");

        // check for device registration and connection
        checkDeviceRegistrationAndNetwork();

        // isRegistered runs its own HTTP session, so creating an account costs two sessions: one
        // to read the account status and one to post.
        if (isRegistered()) {
            throw new CloudDriveException(Reason.AccountAlreadyExists, "Account already exists!");
        }

        runHttpSession(new HttpSessionAction<Void>() {
            @Override
            public Void run() throws CloudDriveException, IOException, JSONException {
                // The body accepts terms of use version 1.0.0. Any status other than 200 is
                // reported as IllegalServiceState, and the response body is read and discarded
                // whether or not the call succeeded.
                HttpResponse response = executePost(
                    metadataEndpoint + "/account",
                    CdsManagerHttpUtil.createJsonEntity("termsOfUse", "1.0.0"));
                CdsManagerHttpUtil.consumeResponse(response);
                if (CdsManagerHttpUtil.getStatusCode(response) != HttpStatus.SC_OK) {
                    throw new CloudDriveException(Reason.IllegalServiceState,
                        "Illegal service response: " + response.getStatusLine());
                }
                return null;
            }
        });
    }

    @Override
    public URL getDownloadUrlById(String objectId) throws CloudDriveException {
        Preconditions.checkArgument(!TextUtils.isEmpty(objectId), "[CDM] objectId must not be null or empty!");

        // Check for device registration and connection
        checkDeviceRegistrationAndNetwork();

        // Callers pass ids in device form; every URL in this class is built from the converted
        // service id.
        final String cloudId = CdsManagerIdsUtil.convertDeviceToCloudId(objectId);
        LOG.trace("[CDM] getDownloadUrlById, objectId: {}, cloudId: {}", objectId, cloudId);
        return runHttpSession(new HttpSessionAction<URL>() {
            @Override
            public URL run() throws CloudDriveException, JSONException, IOException {
                URL url = null;
                HttpResponse response = executeGet(metadataEndpoint + "/nodes/" + cloudId + "?tempLink=true");
                // A 404 skips parsing and leaves url null, so a missing node yields null rather
                // than an exception. A folder also yields null, and every other status goes
                // through checkResponseStatus. The link comes from the tempLink field that the
                // tempLink=true query asks for.
                if (CdsManagerHttpUtil.getStatusCode(response) != HttpStatus.SC_NOT_FOUND) {
                    CdsManagerHttpUtil.checkResponseStatus(response);
                    JSONObject json = new JSONObject(CdsManagerHttpUtil.consumeResponse(response));
                    CloudDriveObjectInfo info = CdsManagerParseUtil.parseObjectInfo(json);
                    if (!info.getType().isFolder()) {
                        url = new URL(json.getString("tempLink"));
                    }
                }
                return url;
            }
        });
    }

    @Override
    public void uploadFileByObjectId(final String objectId, final File file) throws CloudDriveException {
        Preconditions.checkArgument(!TextUtils.isEmpty(objectId), "[CDM] objectId must not be null or empty!");
        Preconditions.checkNotNull(file, "[CDM] file must not be null!");

        // Check for device registration and connection
        checkDeviceRegistrationAndNetwork();

        final String cloudId = CdsManagerIdsUtil.convertDeviceToCloudId(objectId);
        LOG.trace("[CDM] uploadFileByObjectId, objectId: {}, cloudId: {}, file: {}", objectId, cloudId, file.getAbsolutePath());
        runHttpSession(new HttpSessionAction<Void>() {
            @Override
            public Void run() throws CloudDriveException, JSONException, IOException {
                // Replaces the content of an existing node with a multipart PUT to the content
                // endpoint. The response is parsed only to confirm the node is a file; if it is
                // not, IllegalServiceState is raised after the upload has already been sent.
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.addBinaryBody("file", file);
                HttpPut put = createPut(contentEndpoint + "/nodes/" + cloudId + "/content", builder.build());
                HttpResponse response = executeRequest(put);
                CdsManagerHttpUtil.checkResponseStatus(response);
                JSONObject json = new JSONObject(CdsManagerHttpUtil.consumeResponse(response));
                CloudDriveObjectInfo info = CdsManagerParseUtil.parseObjectInfo(json);
                if (!info.getType().isFile()) {
                    throw new CloudDriveException(Reason.IllegalServiceState,
                        "Folder upload attempt! ObjectId: " + objectId);
                }
                return null;
            }
        });
    }

    @Override
    public CloudDriveObjectInfo uploadNewFile(final String syncId, final String parentObjectId,
                                              final Source originalSource, final File file,
                                              boolean roll) throws CloudDriveException {
        Preconditions.checkArgument(!TextUtils.isEmpty(parentObjectId), "[CDM]  parentObjectId must not be null or empty!");
        Preconditions.checkNotNull(originalSource, "[CDM] originalSource must not be null!");
        Preconditions.checkNotNull(file, "[CDM] file must not be null!");
        Preconditions.checkNotNull(syncId, "[CDM] syncId must not be null!");

        // Check for device registration and connection
        checkDeviceRegistrationAndNetwork();

        final String parentCloudId = CdsManagerIdsUtil.convertDeviceToCloudId(parentObjectId);

        final String fileName;
        // With roll set, rollFileName lists the target folder in a separate session before the
        // upload and picks a name against the names already there. Without roll, the local name is
        // sent unchanged.
        if (roll) {
            fileName = rollFileName(parentCloudId, file);
        }
        else {
            fileName = file.getName();
        }

        LOG.trace("[CDM] uploadNewFile. Source: {}, path: {}, cloudName: {}",
            originalSource.getDbValue(), file.getAbsolutePath(), fileName);
        return runHttpSession(new HttpSessionAction<CloudDriveObjectInfo>() {
            @Override
            public CloudDriveObjectInfo run() throws CloudDriveException, JSONException, IOException {
                // Builds metadata shaped like
                // {"name":…,"kind":"FILE","properties":{section:{…}},"parents":[parentCloudId]},
                // where the section name is KINDLE_DOCS_PROPERTIES_SECTION.
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("name", fileName);
                jsonRequest.put("kind", "FILE");
                JSONObject propertiesBlock = new JSONObject();
                JSONObject appPropertiesBlock = new JSONObject();
                appPropertiesBlock.put(ORIGINAL_SOURCE_PROPERTY, originalSource.getDbValue());
                appPropertiesBlock.put(ORIGINAL_DEVICE_ID_PROPERTY, settings.getApplicationInstallationId());
                // Records the local name even when the cloud name was rolled, so the two can
                // differ.
                appPropertiesBlock.put(ORIGINAL_FILE_NAME_PROPERTY, file.getName());
                appPropertiesBlock.put(SYNC_ID_PROPERTY, syncId);
                propertiesBlock.put(KINDLE_DOCS_PROPERTIES_SECTION, appPropertiesBlock);
                jsonRequest.put("properties", propertiesBlock);
                JSONArray parents = new JSONArray().put(parentCloudId);
                jsonRequest.put("parents", parents);
                final String metadataText = jsonRequest.toString();


                // Multipart body: a JSON text part named metadata, then the binary file part. The
                // request goes to the content endpoint with suppress=deduplication in the query.
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.addTextBody("metadata", metadataText, ContentType.APPLICATION_JSON);
                builder.addBinaryBody("file", file);
                HttpPost post = createPost(contentEndpoint + "/nodes?suppress=deduplication", builder.build());
                HttpResponse response = executeRequest(post);
                CdsManagerHttpUtil.checkResponseStatus(response);
                return CdsManagerParseUtil.parseObjectInfo(new JSONObject(CdsManagerHttpUtil.consumeResponse(response)));
            }
        });
    }

    /**
     * Lists the available files whose parent is parentCloudId, with the content-type filter
     * applied, and passes their names together with the local name to FileUtil.rollFileName, which
     * chooses the result. Files excluded by the content-type filter are not in that list, so their
     * names are not taken into account.
     */
    private String rollFileName(String parentCloudId, File file) throws CloudDriveException {
        LOG.trace("[CDM] rollFileName: {}", file.getName());
        List<CloudDriveObjectInfo> filesInFolder = fetchByFilter("kind:FILE AND status:AVAILABLE AND parents:" + parentCloudId, true);
        List<String> fileNames = new ArrayList<String>();
        for (CloudDriveObjectInfo info : filesInFolder) {
            fileNames.add(info.getName());
        }

        String resultFileName = FileUtil.rollFileName(file.getName(), fileNames);
        LOG.trace("[CDM] rollFileName: result file name: {}", resultFileName);
        return resultFileName;
    }

    @Override
    public CloudDriveObjectInfo createFolder(String parentObjectId, final String name) throws CloudDriveException {
        LOG.trace("[CDM] createFolder: name: {}, parentCloudId: {}", name, parentObjectId);
        Preconditions.checkArgument(!TextUtils.isEmpty(parentObjectId), "[CDM] parentCloudId must not be null or empty!");
        Preconditions.checkArgument(!TextUtils.isEmpty(name), "[CDM] name must not be null or empty!");

        // Check for device registration and connection
        checkDeviceRegistrationAndNetwork();
        final String parentCloudId = CdsManagerIdsUtil.convertDeviceToCloudId(parentObjectId);

        return runHttpSession(new HttpSessionAction<CloudDriveObjectInfo>() {
            @Override
            public CloudDriveObjectInfo run() throws CloudDriveException, JSONException, IOException {
                // A folder has no content, so a plain JSON body is posted to the metadata endpoint
                // instead of a multipart body to the content endpoint.
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("name", name);
                jsonRequest.put("kind", "FOLDER");
                JSONArray parents = new JSONArray().put(parentCloudId);
                jsonRequest.put("parents", parents);
                StringEntity requestEntity = new StringEntity(jsonRequest.toString());
                HttpPost post = createPost(metadataEndpoint + "/nodes", requestEntity);
                HttpResponse response = executeRequest(post);
                CdsManagerHttpUtil.checkResponseStatus(response);
                JSONObject json = new JSONObject(CdsManagerHttpUtil.consumeResponse(response));
                return CdsManagerParseUtil.parseObjectInfo(json);
            }
        });
    }

    @Override
    public CloudDriveObjectInfo getInfoById(String objectId) throws CloudDriveException {
        Preconditions.checkArgument(!TextUtils.isEmpty(objectId), "[CDM] cloudId must not be null or empty!");

        // Check for device registration and connection
        checkDeviceRegistrationAndNetwork();

        final String cloudId = CdsManagerIdsUtil.convertDeviceToCloudId(objectId);
        LOG.trace("[CDM] getInfoById, objectId: {}, cloudId: {}", objectId, cloudId);
        return runHttpSession(new HttpSessionAction<CloudDriveObjectInfo>() {
            @Override
            public CloudDriveObjectInfo run() throws CloudDriveException, JSONException, IOException {
                // Unlike getDownloadUrlById, a missing node gets no special handling; every
                // status, including 404, goes to checkResponseStatus.
                HttpResponse response = executeGet(metadataEndpoint + "/nodes/" + cloudId);
                CdsManagerHttpUtil.checkResponseStatus(response);
                return CdsManagerParseUtil.parseObjectInfo(new JSONObject(CdsManagerHttpUtil.consumeResponse(response)));
            }
        });
    }

    @Override
    public synchronized String getObjectIdByAsin(String asin) throws CloudDriveException {
        LOG.trace("[CDM] getObjectIdByAsin, asin: {}", asin);
        String resultId;
        if (TextUtils.isEmpty(asin)) {
            resultId = null;
        }
        else {
            resultId = idByAsin.get(asin);
            if (resultId == null) {
                LOG.trace("[CDM] getObjectIdByAsin, running full refresh!");
                List<CloudDriveObjectInfo> allInfos = fetchByFilter("kind:FILE AND status:AVAILABLE", true);
                for (CloudDriveObjectInfo info : allInfos) {
                    if (!TextUtils.isEmpty(info.getAsin())) {
                        idByAsin.put(info.getAsin(), info.getObjectId());
                        if (info.getAsin().equals(asin)) {
                            resultId = info.getObjectId();
                        }
                    }
                }
            }
        }
        return resultId;
    }

    @Override
    public void recycleById(String objectId) throws CloudDriveException {
        Preconditions.checkArgument(!TextUtils.isEmpty(objectId), "[CDM] objectId must not be null or empty!");

        // Check for device registration and connection
        checkDeviceRegistrationAndNetwork();

        final String cloudId = CdsManagerIdsUtil.convertDeviceToCloudId(objectId);
        LOG.trace("[CDM] recycleById, objectId: {}, cloudId: {}", objectId, cloudId);
        // Sends a PUT to /trash/{cloudId} with recurse=true and no body. Only the status is
        // checked; the response body is not parsed.
        runHttpSession(new HttpSessionAction<Void>() {
            @Override
            public Void run() throws CloudDriveException, JSONException, IOException {
                HttpResponse response = executePut(metadataEndpoint + "/trash/" + cloudId + "?recurse=true");
                CdsManagerHttpUtil.checkResponseStatus(response);
                return null;
            }
        });
    }

    /**
     * No sort, and no limit on objects or pages, so every page is read into a fresh list.
     */
    private List<CloudDriveObjectInfo> fetchByFilter(String filter, boolean applyContentTypeFilter) throws CloudDriveException {
        List<CloudDriveObjectInfo> result = new ArrayList<CloudDriveObjectInfo>();
        fetchByFilter(filter, null, Integer.MAX_VALUE, Integer.MAX_VALUE, applyContentTypeFilter, result);
        return result;
    }

    /**
     * Appends the nodes matching filter to result and returns the raw JSON of the first page,
     * which checkForUpdates reads for its count field. Paging continues while the service returns
     * a non-empty nextToken, fewer than maxPages pages have been read and result holds fewer than
     * maxObjects entries. Entries already in a caller-supplied list count toward maxObjects.
     */
    private JSONObject fetchByFilter(final String filter,
                                     final String sort,
                                     final int maxObjects,
                                     final int maxPages,
                                     boolean applyContentTypeFilter,
                                     final List<CloudDriveObjectInfo> result) throws CloudDriveException {
        Preconditions.checkNotNull(filter, "[CDM] filter must not be null!");

        // Check for device registration and connection
        checkDeviceRegistrationAndNetwork();
        // Example: with the flag set, kind:FILE becomes kind:FILE AND
        // contentProperties.contentType:(application* OR text*), so only content types starting
        // with application or text match.
        final String effectiveFilter = filter + (applyContentTypeFilter ? " AND contentProperties.contentType:(application* OR text*)"
            : "");
        return runHttpSession(new HttpSessionAction<JSONObject>() {
            @Override
            public JSONObject run() throws CloudDriveException, JSONException, IOException {
                JSONObject firstResponse = null;
                int pageNum = 0;
                String nextToken = null;
                do {
                    // Uses the single-argument URLEncoder.encode, which encodes with the platform
                    // default charset; the filter, sort and token are each encoded separately.
                    String query = "/nodes/?filters=" + URLEncoder.encode(effectiveFilter);
                    if (sort != null) {
                        query += "&sort=" + URLEncoder.encode(sort);
                    }
                    // limit is sent only on the first page and only for a real cap;
                    // Integer.MAX_VALUE and values of zero or less add no limit. Example:
                    // maxObjects 1 sends limit=1, and the loop then stops because result.size() is
                    // no longer below 1.
                    if (pageNum == 0 && maxObjects > 0 && maxObjects < Integer.MAX_VALUE) {
                        query += "&limit=" + maxObjects;
                    }
                    if (nextToken != null) {
                        query += "&startToken=" + URLEncoder.encode(nextToken);
                        LOG.trace("[CDM] fetchByFilter: reading next page, token: {}", nextToken);
                    }
                    HttpResponse response = executeGet(metadataEndpoint + query);
                    CdsManagerHttpUtil.checkResponseStatus(response);
                    JSONObject jsonResponse = new JSONObject(CdsManagerHttpUtil.consumeResponse(response));
                    // Only the first page is kept for the return value; later pages contribute
                    // only their data arrays to result.
                    if (firstResponse == null) {
                        firstResponse = jsonResponse;
                    }
                    result.addAll(CdsManagerParseUtil.parseObjectInfos(jsonResponse.getJSONArray("data")));
                    // optString returns an empty string when nextToken is absent, and the
                    // TextUtils.isEmpty check in the loop condition then ends paging.
                    nextToken = jsonResponse.optString("nextToken");
                    pageNum++;
                }
                while (!TextUtils.isEmpty(nextToken) && pageNum < maxPages && result.size() < maxObjects);
                return firstResponse;
            }
        });
    }

    @Override
    public List<CloudDriveObjectInfo> fetchAllObjects() throws CloudDriveException {
        LOG.trace("[CDM] fetchAllObjects");
        // Neither a kind filter nor a content-type filter is applied, so folders and files of any
        // type are returned.
        return fetchByFilter("status:AVAILABLE", false);
    }

    @Override
    public List<CloudDriveObjectInfo> fetchAllFiles() throws CloudDriveException {
        LOG.trace("[CDM] fetchAllFiles");
        long t0 = System.currentTimeMillis();
        try {
            // Narrows twice: by content type on the server, then by extension and origin on the
            // device. The elapsed time is logged in whole seconds even when the fetch throws.
            return keepValidExtensionsAndOrigin(fetchByFilter("kind:FILE AND status:AVAILABLE", true));
        }
        finally {
            LOG.trace("[CDM] fetchAllFiles time: {} sec.", (System.currentTimeMillis() - t0) / 1000);
        }
    }

    /**
     * Removes entries from the given list in place and returns that same list. An entry is removed
     * when its extension is null, appears in neither document extension list, or isS2kDocument is
     * true. Extensions are lowercased with Locale.US so the comparison does not depend on the
     * device locale; for example, an extension of "PDF" matches a listed "pdf".
     */
    private List<CloudDriveObjectInfo> keepValidExtensionsAndOrigin(List<CloudDriveObjectInfo> result) {
        Set<String> supportedExtensions = new HashSet<String>(Arrays.asList(Constants.DOCUMENT_EXTENSIONS));
        supportedExtensions.addAll(Arrays.asList(Constants.DOCUMENT_EXTENSIONS_KINDLE_FORMAT));
        Iterator<CloudDriveObjectInfo> it = result.iterator();
        while (it.hasNext()) {
            CloudDriveObjectInfo info = it.next();
            if (info.getExtension() == null || !supportedExtensions.contains(info.getExtension().toLowerCase(Locale.US))
                || info.isS2kDocument()) {
                it.remove();
            }
        }
        return result;
    }

    @Override
    public List<CloudDriveObjectInfo> fetchAllFolders() throws CloudDriveException {
        LOG.trace("[CDM] fetchAllFolders");
        List<CloudDriveObjectInfo> result = fetchByFilter("kind:FOLDER AND status:AVAILABLE", false);
        Iterator<CloudDriveObjectInfo> it = result.iterator();
        while (it.hasNext()) {
            CloudDriveObjectInfo info = it.next();
            // The server already filters on kind:FOLDER; this keeps only entries whose parsed type
            // is exactly FOLDER, so any other type that CdsManagerParseUtil reports is dropped.
            if (info.getType() != CloudDriveObjectType.FOLDER) {
                it.remove();
            }
        }
        return result;
    }

    @Override
    public List<CloudDriveObjectInfo> fetchRootObjects() throws CloudDriveException {
        LOG.trace("[CDM] fetchRootObjects");
        // isRoot:true limits the result to root folders; no content-type filter is applied.
        return fetchByFilter("kind:FOLDER AND status:AVAILABLE AND isRoot:true", false);
    }

    /**
     * Update check based on the change feed. It posts the stored checkpoint with limit 1 to
     * /changes, stores any checkpoint the service returns in state, and returns true when the
     * response lists at least one node. A status other than 200 is logged and returns false
     * instead of throwing. A response with neither a checkpoint nor end=true raises
     * IllegalServiceState.
     */
    public boolean checkForUpdatesOld(Object checkState) throws CloudDriveException {
        LOG.trace("[CDM] checkForUpdates started, state: {}", checkState);
        Preconditions.checkArgument(checkState.getClass() == CdsManagerCheckForUpdatesState.class,
            "[CDM] Illegal checkState class!");
        Preconditions.checkNotNull(checkState, "[CDM] checkState must not be null!");

        long t0 = System.currentTimeMillis();
        try {
            checkDeviceRegistrationAndNetwork();
            final CdsManagerCheckForUpdatesState state = (CdsManagerCheckForUpdatesState) checkState;
            return runHttpSession(new HttpSessionAction<Boolean>() {
                @Override
                public Boolean run() throws CloudDriveException, JSONException, IOException {
                    // create request json
                    StringEntity jsonEntity = CdsManagerHttpUtil.createJsonEntity(new Pair<String, String>("checkpoint", state
                        .getCheckpointKey()), new Pair<String, String>("limit", "1"));

                    HttpResponse response = executePost(metadataEndpoint + "/changes", jsonEntity);

                    if (CdsManagerHttpUtil.getStatusCode(response) != HttpStatus.SC_OK) {
                        LOG.error("[CDM] Failed to execute checkForUpdates, response: {}", response.getStatusLine()
                            .getReasonPhrase());
                        return false;
                    }

                    JSONObject json = new JSONObject(CdsManagerHttpUtil.consumeResponse(response));
                    String newCheckPointKey = json.optString("checkpoint");
                    if (!TextUtils.isEmpty(newCheckPointKey)) {
                        state.setCheckpointKey(newCheckPointKey);
                    }
                    else if (!json.optBoolean("end")) {
                        throw new CloudDriveException(Reason.IllegalServiceState,
                            "Neither 'checkpoint' nor 'done' was found in Cloud Drive response!");
                    }

                    JSONArray changes = json.optJSONArray("nodes");
                    return changes != null && changes.length() > 0;
                }
            });
        }
        finally {
            LOG.trace("[CDM] checkForUpdates time: {} seconds", (System.currentTimeMillis() - t0) / 1000);
        }
    }

    @Override
    public boolean checkForUpdates(Object checkState) throws CloudDriveException {
        LOG.trace("[CDM] checkForUpdates started, state: {}", checkState);
        Preconditions.checkNotNull(checkState, "[CDM] checkState must not be null!");
        Preconditions.checkArgument(checkState.getClass() == CdsManagerCheckForUpdatesState.class,
            "[CDM] Illegal checkState class!");

        long t0 = System.currentTimeMillis();
        try {
            // Kept inside the try so the elapsed time is logged even when the device has no
            // account or connection.
            checkDeviceRegistrationAndNetwork();
            final CdsManagerCheckForUpdatesState state = (CdsManagerCheckForUpdatesState) checkState;
            return runHttpSession(new HttpSessionAction<Boolean>() {
                @Override
                public Boolean run() throws CloudDriveException, JSONException, IOException {
                    List<CloudDriveObjectInfo> filesInFolder = new ArrayList<CloudDriveObjectInfo>();
                    // Runs a nested fetchByFilter, which opens its own session and client inside
                    // this one. With maxObjects 1 and maxPages 1 it sends limit=1 and reads
                    // exactly one page, sorted by modifiedDate descending, so the one entry
                    // returned is the most recently modified available file.
                    JSONObject response = fetchByFilter("kind:FILE AND status:AVAILABLE", "[\"modifiedDate DESC\"]", 1, 1, true, filesInFolder);
                    String newCheckPointKey = state.getCheckpointKey();
                    CloudDriveObjectInfo file = filesInFolder.isEmpty() ? null : filesInFolder.get(0);
                    if (!filesInFolder.isEmpty()) {
                        // The fingerprint combines the first page's count field ("?" when absent)
                        // with the newest file's name and modified date. Example: the stored key
                        // is "12|a.pdf|T1"; after another upload the count reads 13, so
                        // "13|b.pdf|T2" differs and is saved. When no file comes back, the stored
                        // key is reused and the comparison below returns false.
                        newCheckPointKey =
                            response.optString("count", "?") + "|" + file.getName() + "|" + file.getModifiedDateString();
                        if (newCheckPointKey == null) {
                            newCheckPointKey = "";
                        }
                    }

                    // The comparison ignores case. Any difference in count, name or date counts as
                    // an update, including a deletion that lowers the count.
                    if (newCheckPointKey.equalsIgnoreCase(state.getCheckpointKey())) {
                        LOG.trace("[CDM] checkForUpdates: no changes found, keeping old checkpoint: {}", state.getCheckpointKey());
                        return false;
                    }

                    LOG.trace("[CDM] checkForUpdates: new checkpoint: {}, file: '{}'", newCheckPointKey, file.getName());
                    state.setCheckpointKey(newCheckPointKey);
                    return true;
                }
            });
        }
        finally {
            LOG.trace("[CDM] checkForUpdates time: {} sec.", (System.currentTimeMillis() - t0) / 1000);
        }
    }

    @Override
    public Object createCheckForUpdateState() {
        // Callers keep this object and pass it to each checkForUpdates call so the checkpoint
        // carries over from one call to the next; checkForUpdates accepts only this exact class.
        return new CdsManagerCheckForUpdatesState();
    }

    @Override
    public boolean supportsNewFileUpload() {
        return false;
    }

    private void initAuth() {
        // A new account manager, factory and OAuth method are made for the current device account
        // on every session. Holding the lock keeps resetAccount from clearing the fields while
        // they are being rebuilt.
        synchronized (this) {
            amazonAccount = new MAPAccountManager(context);
            authFactory = new AuthenticationMethodFactory(context, amazonAccount.getAccount());
            authMethod = authFactory.newAuthenticationMethod(AuthenticationType.OAuth);
        }
    }

    /**
     * Steps run in a fixed order: initAuth builds authMethod, the action receives it,
     * initEndpoints makes an authenticated call with the action's client, and only then does run
     * build URLs from the endpoints. IOException and JSONException become CloudDriveException with
     * a reason chosen by CdsManagerHttpUtil.toReason, while a CloudDriveException thrown by the
     * action passes through unchanged. A failure while shutting down is only logged at debug
     * level, so it does not replace the action's result or exception.
     */
    private <T> T runHttpSession(HttpSessionAction<T> action) throws CloudDriveException {
        initAuth();
        action.setAuthMethod(authMethod);
        try {
            initEndpoints(action.getClient());
            return action.run();
        }
        catch (IOException | JSONException e) {
            throw new CloudDriveException(CdsManagerHttpUtil.toReason(e), e);
        }
        finally {
            try {
                action.getClient().getConnectionManager().shutdown();
            }
            catch (Exception e) {
                LOG.debug("", e);
            }
        }
    }

    private void initEndpoints(HttpClient client) throws IOException, JSONException {
        if (metadataEndpoint == null) {
            LOG.trace("[CDM] Initializing CDS endpoint");
            synchronized (this) {
                HttpGet request = new AuthenticatedHttpGet(Configuration.getInstance().getString(ENDPOINT_PROVIDER_KEY) + "/account/endpoint", authMethod);
                HttpResponse response = client.execute(request);
                CdsManagerHttpUtil.dumpOp(request, response);
                JSONObject jsonResponse = new JSONObject(CdsManagerHttpUtil.consumeResponse(response));
                metadataEndpoint = jsonResponse.getString("metadataUrl").replace("http://", "https://");
                contentEndpoint = jsonResponse.getString("contentUrl").replace("http://", "https://");
            }
            LOG.trace("[CDM] Metadata endpoint: {}, content endpoint: {}", metadataEndpoint, contentEndpoint);
        }
    }

    private void checkDeviceRegistrationAndNetwork() throws CloudDriveException {
        // Makes no HTTP request. A device without a registered account fails at once, and
        // connectivity is left to CdsManagerHttpUtil.checkConnection, which can also throw.
        String account = new MAPAccountManager(context).getAccount();
        if (account == null) {
            throw new CloudDriveException(Reason.AmazonAccountNotFound, "No registered amazon account found!");
        }
        CdsManagerHttpUtil.checkConnection(context);
    }

    private boolean isRegistered() throws CloudDriveException {
        // Returns true only when the account info status is exactly "ACTIVE". The HTTP status is
        // not checked; the body is parsed as is, and a missing status field raises a JSONException
        // that runHttpSession wraps in a CloudDriveException.
        return runHttpSession(new HttpSessionAction<Boolean>() {
            @Override
            public Boolean run() throws CloudDriveException, JSONException, IOException {
                HttpResponse response = executeGet(metadataEndpoint + "/account/info");
                JSONObject json = new JSONObject(CdsManagerHttpUtil.consumeResponse(response));
                return "ACTIVE".equals(json.getString("status"));
            }
        });
    }
}
