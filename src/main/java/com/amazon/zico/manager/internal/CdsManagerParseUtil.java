package com.amazon.zico.manager.internal;

import com.amazon.zico.exception.CloudDriveException;
import com.amazon.zico.manager.CdsManager;
import com.amazon.zico.model.Source;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;
import com.amazon.zico.model.clouddrive.CloudDriveObjectStatus;
import com.amazon.zico.model.clouddrive.CloudDriveObjectType;
import com.amazon.zico.util.LogUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * Common utility methods for parsing data in CDS HTTP responses.
 */
public final class CdsManagerParseUtil {

    /**
     * Logs under the CdsManager logger, so parse messages appear with the manager's own output.
     */
    private static final Logger LOG = LogUtil.getLogger(CdsManager.class);

    /* Format for creation & modification date */
    private static final String FORMAT_DATE_ISO = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; //$NON-NLS-1$

    /**
     * Static helpers only; never instantiated.
     */
    private CdsManagerParseUtil() {
    }

    /**
     * Create formatted date object from date string.
     *
     * @param isoDateString Date string in ISO format.
     * @return Date object.
     */
    public static Date createDateFromIsoString(String isoDateString) throws ParseException {
        // A new SimpleDateFormat is built on every call because instances are not thread-safe.
        // Locale.US keeps parsing independent of the device locale.
        DateFormat dateFormat = new SimpleDateFormat(FORMAT_DATE_ISO, Locale.US);
        // The 'Z' in the pattern is a quoted literal, not a zone, so UTC must be set here. Without
        // it, "2015-03-01T10:00:00.000Z" would be read in the device's local zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.parse(isoDateString);
    }

    /**
     * Gets appropriate status object from string value.
     */
    public static CloudDriveObjectStatus parseObjectStatus(String status) {
        // Matching is exact and case-sensitive. A lowercase "available" or any other value throws
        // IllegalArgumentException, and a null status throws NullPointerException. Neither is
        // caught by parseObjectInfo.
        switch (status) {
            case "AVAILABLE": //$NON-NLS-1$
                return CloudDriveObjectStatus.AVAILABLE;

            // The server value "TRASH" maps to RECYCLED.
            case "TRASH": //$NON-NLS-1$
                return CloudDriveObjectStatus.RECYCLED;

            default:
                throw new IllegalArgumentException("Not supported object status: " + status); //$NON-NLS-1$
        }
    }

    /**
     * Gets appropriate type object from string value.
     */
    public static CloudDriveObjectType parseObjectKind(String kind) {
        // Same rules as parseObjectStatus: exact match only, and anything else throws.
        switch (kind) {
            case "FILE": //$NON-NLS-1$
                return CloudDriveObjectType.FILE;

            case "FOLDER": //$NON-NLS-1$
                return CloudDriveObjectType.FOLDER;

            case "ROOT": //$NON-NLS-1$
                return CloudDriveObjectType.ROOT_FOLDER;

            default:
                throw new IllegalArgumentException("Unsupported object kind: " + kind); //$NON-NLS-1$
        }
    }

    /**
     * Reads meta data for object.
     *
     * @return Created meta data object.
     */
    public static CloudDriveObjectInfo parseObjectInfo(JSONObject object) throws CloudDriveException, JSONException {
        // init
        CloudDriveObjectInfo info = new CloudDriveObjectInfo();

        // "id" is required; a missing key throws JSONException.
        String cloudId = object.getString("id"); //$NON-NLS-1$
        info.setObjectId(CdsManagerIdsUtil.convertCloudToDeviceId(cloudId));

        // A missing "isRoot" counts as false, and "name" is then required. Root objects get an
        // empty name and sort name instead.
        if (!object.optBoolean("isRoot", false)) { //$NON-NLS-1$
            info.setName(object.getString("name")); //$NON-NLS-1$
            // Lowercased with Locale.US so sort order does not change with the device locale.
            info.setSortName(info.getName().toLowerCase(Locale.US));
        } else {
            info.setName(""); //$NON-NLS-1$
            info.setSortName(""); //$NON-NLS-1$
        }

        // The type must be set before the source, content and parent steps below, because they
        // branch on isFolder() and isFile().
        info.setType(parseObjectKind(object.getString("kind"))); //$NON-NLS-1$
        info.setStatus(parseObjectStatus(object.getString("status"))); //$NON-NLS-1$

        // S2K related properties
        JSONObject properties = object.optJSONObject("properties"); //$NON-NLS-1$
        // Both "properties" and its sub-blocks are optional. Without this block, payerId and asin
        // stay unset; without a key, optString gives "".
        JSONObject propertiesCloudDriveFiles = properties == null ? null : properties.optJSONObject("CloudDriveFiles"); //$NON-NLS-1$
        if (propertiesCloudDriveFiles != null) {
            info.setPayerId(propertiesCloudDriveFiles.optString("payerId")); //$NON-NLS-1$
            info.setAsin(propertiesCloudDriveFiles.optString("asin")); //$NON-NLS-1$
        }
        JSONObject propertiesKindleDocs = properties == null ? null : properties.optJSONObject("KindleDocs"); //$NON-NLS-1$
        // S2K documents are personal documents (READER_PDOC, the My Send-to-Kindle Docs group).
        // The block alone does not make one: this app's own uploads carry it too.
        info.setS2kDocument(parseOriginalSource(propertiesKindleDocs) == Source.READER_PDOC);

        // other application properties
        JSONObject docsProperties = properties == null ? null : properties.optJSONObject("KindleDocs"); //$NON-NLS-1$
        // Folders always get CLOUD_FOLDER whatever the properties say. Files fall back to
        // CLOUD_FILE inside parseOriginalSource.
        info.setOriginalSource(info.getType().isFolder() ?
                Source.CLOUD_FOLDER : parseOriginalSource(docsProperties));
        if (docsProperties != null) {
            // The null defaults keep absent keys as null rather than "".
            info.setOriginalDeviceId(docsProperties.optString("originalDevice", null)); //$NON-NLS-1$
            info.setOriginalFileName(docsProperties.optString("originalFile", null)); //$NON-NLS-1$
            info.setSyncId(docsProperties.optString("syncId", null)); //$NON-NLS-1$
        }

        // dates
        try {
            // Both dates are required. A missing key propagates as JSONException, while a
            // malformed value is wrapped as CloudDriveException with reason Unknown.
            info.setCreationDate(createDateFromIsoString(object.getString("createdDate"))); //$NON-NLS-1$
            String modifiedDate = object.getString("modifiedDate"); //$NON-NLS-1$
            // The raw modified string is kept alongside the parsed date.
            info.setModifiedDateString(modifiedDate);
            info.setLastUpdatedDate(createDateFromIsoString(modifiedDate));
        } catch (ParseException e) {
            throw new CloudDriveException(CloudDriveException.Reason.Unknown, e);
        }

        info.setVersion(object.getLong("version")); //$NON-NLS-1$

        // content properties
        if (!info.getType().isFolder()) {
            // Non-folders must carry "contentProperties" with "size". "extension" and
            // "contentType" are optional and default to "".
            JSONObject contentProperties =
                    object.getJSONObject("contentProperties"); //$NON-NLS-1$
            info.setSize(contentProperties.getLong("size")); //$NON-NLS-1$
            info.setExtension(contentProperties.optString("extension")); //$NON-NLS-1$
            info.setMimeType(contentProperties.optString("contentType")); //$NON-NLS-1$
        } else {
            info.setSize(0L);
        }

        // folder relations
        parseParentsBlock(info, object.getJSONArray("parents")); //$NON-NLS-1$

        // This must run after parseParentsBlock. Any folder left without a parent becomes
        // ROOT_FOLDER, even if its kind was "FOLDER".
        if (info.getType().isFolder() && info.getParentObjectId() == null) {
            info.setType(CloudDriveObjectType.ROOT_FOLDER);
        }

        return info;
    }

    /**
     * At most one parent is allowed; more throws JSONException. Files must have exactly one
     * parent. Folders may have none, leaving the parent id unset.
     */
    private static void parseParentsBlock(CloudDriveObjectInfo info, JSONArray arr)
            throws JSONException {
        if (arr.length() > 0) {
            if (arr.length() > 1) {
                throw new JSONException("Object has multiple parents! Object id: " + info.getObjectId()); //$NON-NLS-1$
            }
            String parentCloudId = arr.getString(0);
            info.setParentObjectId(CdsManagerIdsUtil.convertCloudToDeviceId(parentCloudId));
        } else if (info.getType().isFile()) {
            throw new JSONException("File object has no parents! Object id: " + info.getObjectId() + " name: " + info.getName()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Create CloudDriveObjectInfo from json array.
     *
     * @param dataArray Json array which is the payload.
     * @return List of objects of type CloudDriveObjectInfo, one for every json object in the array.
     */
    public static List<CloudDriveObjectInfo> parseObjectInfos(JSONArray dataArray) throws CloudDriveException,
            JSONException {

        // One bad element throws and discards the whole batch; no partial list is returned. An
        // empty array yields an empty list.
        List<CloudDriveObjectInfo> result = new ArrayList<CloudDriveObjectInfo>();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject object = dataArray.getJSONObject(i);
            CloudDriveObjectInfo info = parseObjectInfo(object);
            result.add(info);
        }
        return result;
    }

    /**
     * Returns CLOUD_FILE when the block is null, "originalSource" is missing, or
     * Source.fromDbValue does not recognise the value. An unrecognised value is only logged at
     * debug level.
     */
    private static Source parseOriginalSource(JSONObject appProperties) {
        if (appProperties != null) {
            String sourceValue = appProperties.optString("originalSource", null);

            if (sourceValue != null) {
                Source source = Source.fromDbValue(sourceValue);

                if (source != null) {
                    return source;
                } else {
                    LOG.debug("[CDM] Unsupported document source: '{}', json: {}", //$NON-NLS-1$
                            sourceValue, appProperties.toString());
                }
            }
        }

        return Source.CLOUD_FILE;

    }
}
