/*
 * Implements the app's CloudDriveManager contract on top of a CloudDriveClient created lazily from
 * the injected Context and the device identity. Most operations run a metadata query built as a
 * string, with filters that skip recycle-bin, recycled, hidden and pending objects, and then parse
 * the rows. Each failure is wrapped in a CloudDriveException whose Reason comes from getReason.
 * checkForUpdates compares service totals and timestamps against the local Database and a
 * caller-held CheckForUpdateState, so callers get that object from createCheckForUpdateState and
 * pass the same one on every call. resetAccount drops the client, and the next call rebuilds it.
 */
package com.amazon.clouddrive.client;

import android.content.Context;

import com.amazon.clouddrive.android.AndroidDevice;
import com.amazon.clouddrive.client.sso.CloudDriveSSOHttpClient;
import com.amazon.clouddrive.device.client.CloudDriveClient;
import com.amazon.clouddrive.device.client.DeviceId;
import com.amazon.clouddrive.device.client.EndpointInfo;
import com.amazon.clouddrive.device.client.TermsOfUse;
import com.amazon.clouddrive.device.config.Configuration;
import com.amazon.clouddrive.device.exception.ADriveException;
import com.amazon.clouddrive.device.exception.AccountAlreadyExistsException;
import com.amazon.clouddrive.device.exception.AccountNotFoundException;
import com.amazon.clouddrive.device.exception.AmazonAccountNotFoundException;
import com.amazon.clouddrive.device.exception.CloudDriveRetryableException;
import com.amazon.clouddrive.device.util.DateUtil;
import com.amazon.clouddrive.util.JsonUtil;
import com.amazon.zico.Constants;
import com.amazon.zico.exception.CloudDriveException;
import com.amazon.zico.exception.CloudDriveException.Reason;
import com.amazon.zico.manager.CloudDriveManager;
import com.amazon.zico.model.Source;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;
import com.amazon.zico.persistence.Database;
import com.amazon.zico.util.KeyValueStringBuilder;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MetricsUtil;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import javax.inject.Inject;

import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * ADriveManager is used to managed files from Amazon Cloud Drive.
 * 
 */
public class ADriveManager implements CloudDriveManager {

    private static final Logger LOG = LogUtil.getLogger(ADriveManager.class);

    /**
     * Caps paging at 25 pages of 1000: after page 24 the counter becomes 25, and 25 × 1000 = 25000
     * meets the cap and stops the loop.
     */
    private static final int HARD_DOCS_LIMIT = 25000;

    /**
     * Package-private so the generated injection adapter can assign it; getClient throws
     * IllegalStateException if it is still null.
     */
    @Inject
    Context context;

    @Inject
    Database database;

    /**
     * Guarded by this object's monitor: getClient creates it and resetAccount nulls it, both
     * synchronized.
     */
    private CloudDriveClient client;

    @Inject
    public ADriveManager() {
        // Intentionally empty
    }

    @Override
    public URL getDownloadUrlById(String cloudDriveObjectId) throws CloudDriveException {
        try {
            // Catches every Exception, runtime ones included, so callers see only
            // CloudDriveException with a Reason mapped from the original type.
            return getClient().getDownloadUrlById("", cloudDriveObjectId, null);
        } catch (Exception e) {
            throw new CloudDriveException(getReason(e), e);
        }
    }

    @Override
    public void uploadFileByObjectId(String cloudDriveObjectId, File fileToUpload) throws CloudDriveException {
        try {
            getClient().uploadFileByObjectId("", cloudDriveObjectId, fileToUpload.getName(), fileToUpload, null);
        } catch (Exception e) {
            throw new CloudDriveException(getReason(e), e);
        }
    }

    @Override
    public CloudDriveObjectInfo uploadNewFile(String filename, String desciption, Source source, File fileToUpload, boolean synchronously)
        throws CloudDriveException {
        // Always throws with Reason.Unknown; supportsNewFileUpload returns false to match.
        throw new CloudDriveException(Reason.Unknown, "Not implemented");
    }

    @Override
    public CloudDriveObjectInfo createFolder(String path, String folder) throws CloudDriveException {
        throw new CloudDriveException(Reason.Unknown, "Not implemented");
    }

    @Override
    public CloudDriveObjectInfo getInfoById(String cloudDriveObjectId) throws CloudDriveException {
        try {
            return getClient().getInfoById("", cloudDriveObjectId, Collections.emptySet(), null);
        } catch (Exception e) {
            throw new CloudDriveException(getReason(e), e);
        }
    }

    @Override
    public String getObjectIdByAsin(String asin) throws CloudDriveException {
        String objectId = null;
        try {
            // The asin value is placed as-is inside the quoted literal of the query text.
            String query = "select objectId from object where asin = '" + asin + "'";
            List<String> response = getClient().selectMetadata(getCustomerId(), query, null);
            // No matching row leaves objectId null, so the method returns null rather than
            // throwing.
            if (response.isEmpty()) {
                LOG.debug("getCloudDriveObjectIdByAsin: response is empty! {}", asin);
            } else {
                // Rows come back as JSON text; only the first row's objectId is used, even if
                // several objects share the asin.
                objectId = JsonUtil.stringToJson(response.get(0)).getString("objectId");
                LOG.debug("getCloudDriveObjectIdByAsin: asin: {}, objectId: {}", asin, objectId);
            }
        } catch (Exception e) {
            throw new CloudDriveException(getReason(e), e);
        }
        return objectId;
    }

    @Override
    public void recycleById(String cloudDriveObjectId) throws CloudDriveException {
        try {
            getClient().recycleById("", cloudDriveObjectId, null);
        } catch (Exception e) {
            throw new CloudDriveException(getReason(e), e);
        }
    }

    @Override
    public List<CloudDriveObjectInfo> fetchAllObjects() throws CloudDriveException {
        throw new CloudDriveException(Reason.Unknown, "Not implemented");
    }

    @Override
    public void createAccount() throws CloudDriveException {
        try {
            // Refuses to create an account when the endpoint lookup reports one already exists.
            EndpointInfo info = getClient().getEndpointInfo(getCustomerId());
            if (info != null && info.hasCloudDriveAccount()) {
                throw new CloudDriveException(Reason.AccountAlreadyExists, "Account already exists!");
            }

            List<TermsOfUse> tous = getClient().getTermsOfUse(getCustomerId());
            if (tous.isEmpty()) {
                // These CloudDriveExceptions are not caught by the multi-catch below, so they
                // reach the caller with their own Reason intact.
                throw new CloudDriveException(Reason.IllegalServiceState, "Couldn't get any TOUs from Cloud Drive. Can't create account.");
            }
            // Duplicate versions collapse in the set. last() is the greatest version, ordered by
            // length first, so "10" sorts after "9".
            TreeSet<String> sortedTouVersions = new TreeSet<String>(new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    if (a.length() != b.length()) {
                        return a.length() < b.length() ? -1 : 1;
                    }
                    return a.compareTo(b);
                }
            });
            for (TermsOfUse tou : tous) {
                sortedTouVersions.add(tou.getVersion());
            }
            
            String lastTouVersion = sortedTouVersions.last();
            // Accepts the newest terms version on the customer's behalf while creating the
            // account.
            getClient().createAccount(getCustomerId(), lastTouVersion);

            LOG.debug("Created Cloud Drive account.");

            // Increment metric on account creation.
            MetricsUtil.incrementMetricCount("AccountCreated");

        } catch (InterruptedException|ADriveException e) {
            // Only checked service exceptions are wrapped here; a runtime exception from the
            // client propagates unwrapped.
            throw new CloudDriveException(getReason(e), e);
        }
    }
    
    @Override
    public List<CloudDriveObjectInfo> fetchAllFiles() throws CloudDriveException {
        try {
            List<CloudDriveObjectInfo> result = new ArrayList<CloudDriveObjectInfo>();

            final int PAGE_SIZE = 1000;
            int pageNumber = 0;

            do {
                // Offset is pageNumber × PAGE_SIZE; page 2, for example, asks for "limit
                // 2000,1000".
                final String query = "type!='RECYCLE' and status!='RECYCLED' and hidden=false and status!='PENDING' and (" + createFieldOrClause("extension", Constants.DOCUMENT_EXTENSIONS)
                    + ") limit " + (pageNumber * PAGE_SIZE) + "," + PAGE_SIZE;
                List<CloudDriveObjectInfo> curPageOfObjects = getClient().selectObjectInfo(getCustomerId(), query, null);
                result.addAll(curPageOfObjects);

                // A short page means the end was reached. When the total is an exact multiple of
                // 1000, one more request returns an empty page before the loop stops.
                if (curPageOfObjects.size() < PAGE_SIZE) {
                    break;
                }

                ++pageNumber;
                // Results are truncated at HARD_DOCS_LIMIT objects even if the service holds more.
                if (pageNumber * PAGE_SIZE >= HARD_DOCS_LIMIT) {
                    LOG.warn("Hit hard limit of {} docs. Stopping here to avoid crash.", HARD_DOCS_LIMIT);
                    break;
                }
            } while (true);

            return result;
        } catch (Exception e) {
            throw new CloudDriveException(getReason(e), e);
        }
    }

    /**
     * Create a query string that ORs all the given values for the given field.
     * 
     * @return a query string for ORed field values, or null if there are no values.
     */
    private String createFieldOrClause(String fieldName, String[] values) {
        String query = null;
        if (values.length < 1) {
            query = null;
        } else {
            query = "";
            // Stops one short of the end so the trailing " or " is only added between values; the
            // last value is appended on its own below.
            for (int i = 0; i < values.length - 1; ++i) {
                String value = values[i];
                query += fieldName + "='" + value + "' or ";
            }
            query += fieldName + "='" + values[values.length - 1] + "'";
        }
        return query;
    }

    @Override
    public List<CloudDriveObjectInfo> fetchAllFolders() throws CloudDriveException {
        List<CloudDriveObjectInfo> result = new ArrayList<CloudDriveObjectInfo>();

        final int PAGE_SIZE = 1000;
        int pageNumber;

        try {
            pageNumber = 0;

            do {
                // Same paging and cap as fetchAllFiles, but it selects folders instead of document
                // extensions.
                final String query = "type!='RECYCLE' and status!='RECYCLED' and hidden=false and status!='PENDING' and type = 'FOLDER' limit " + (pageNumber * PAGE_SIZE) + "," + PAGE_SIZE;
                List<CloudDriveObjectInfo> curPageOfObjects = getClient().selectObjectInfo(getCustomerId(), query, null);
                result.addAll(curPageOfObjects);

                if (curPageOfObjects.size() < PAGE_SIZE) {
                    break;
                }

                ++pageNumber;
                if (pageNumber * PAGE_SIZE >= HARD_DOCS_LIMIT) {
                    LOG.warn("Hit hard limit of {} docs. Stopping here to avoid crash.", HARD_DOCS_LIMIT);
                    break;
                }
            } while (true);

            return result;

        } catch (Exception e) {
            throw new CloudDriveException(getReason(e), e);
        }
    }

    @Override
    public boolean checkForUpdates(Object updateState) throws CloudDriveException {
        // The cast sits outside the try, so passing anything other than the object from
        // createCheckForUpdateState throws ClassCastException unwrapped.
        final CheckForUpdateState state = (CheckForUpdateState) updateState;
        
        try {
            boolean result = true;

            // With the initial count of -1, the first call never matches a real service count. A
            // service count of 0 therefore returns true once and stores 0, and any other count
            // goes on to the database comparison.
            final int allItemsCountFromService = getCloudDriveAllItemsCountFromService();

            if (allItemsCountFromService == 0) {
                if (state.allItemsCount == 0) {
                    result = false;
                    LOG.debug("Still 0 total items in Cloud Drive. No refresh needed.");
                } else {
                    state.allItemsCount = 0;
                    LOG.debug("Cloud Drive total items count dropped to zero. Refreshing.");
                }
            } else {

                if (allItemsCountFromService == state.allItemsCount) {

                    // Total items count unchanged. Let's do
                    // another simple check: most recently modified
                    // item.

                    final long allItemsLastModifiedFromService = getCloudDriveAllItemsMostRecentFromService();
                    // Same total and same newest timestamp return false without touching the
                    // database; this is the cheapest path on repeated calls.
                    if (allItemsLastModifiedFromService == state.allItemsLastModified) {
                        return false;
                    }
                    state.allItemsLastModified = allItemsLastModifiedFromService;
                } else {
                    // A changed total updates the state but leaves allItemsLastModified alone, so
                    // the next call with the same total still compares timestamps.
                    state.allItemsCount = allItemsCountFromService;
                }

                // Verify docs count from service equals docs
                // count from DB.
                final int docsCountFromDb = database.getCloudDriveDocsCount();
                // Folders are included because the local docs count includes them. For example, 90
                // documents plus 10 folders on the service must equal 100 in the database.
                final int docsCountFromService = getCloudDriveDocsCountFromService() + getCloudDriveFoldersCountFromService();

                // A count mismatch forces a refresh without comparing timestamps.
                if (docsCountFromDb != docsCountFromService) {
                    return true;
                } else if (docsCountFromDb > 0) {
                    // Check doc lastModified from DB and from service to verify they are the same
                    final long mostRecentFromDb = database.getCloudDriveDocsMostRecent();

                    final long mostRecentFromService = getCloudDriveDocsMostRecentFromService();

                    LOG.debug("Found {} most recent in DB, {} most recent in service", mostRecentFromDb, mostRecentFromService);

                    // Only a newer service timestamp triggers a refresh; a database newer than the
                    // service does not.
                    if (mostRecentFromDb < mostRecentFromService) {
                        LOG.debug("Simple check found newly-modified item; refreshing");
                        return true;
                    } else if (docsFolderUpdated()) {
                        LOG.debug("Simple check found newly-modified docs folder; refreshing");
                        return true;
                    }
                }

                LOG.debug("No changes in Cloud Drive; skipping refresh");
                result = false;
            }
            return result;

        } catch (Exception e) {
            final CloudDriveException ce = new CloudDriveException(getReason(e), e);            
            // The state object is not rolled back, so fields already updated in this call keep
            // their new values after the exception.
            if (ce.getReason() == Reason.AccountNotFound) {
                /*
                 * If the reason is that the account was not found, the account might have migrated to a different regional
                 * endpoint and we have to re-create the client to clear any caches.
                 */
                getClient().clearCachedEndpoints();
                final String logMessage = "Account migrated? Clearing endpoint to get new one.";
                LOG.error(logMessage);
                LOG.debug(logMessage, e);
            }
            throw ce;
        }
    }

    /**
     * Accounts for this scenario: Someone clicks "Send to Cloud Drive" and sees screen saying their
     * content has been successfully uploaded to the cloud. That stuff should show up in Zico's Docs folder. A minute later
     * someone clicks on Zico and the docs get processed &
     * added to local database. The only problem: that uploaded folder might have the same number of children as the Docs
     * folder (e.g. if they're doing their first ever Send to Cloud Drive). This method is here for that scenario.
     * 
     * @return true iff a CD folder was added or modified since the last sync, and it is the Docs folder.
     * @throws InterruptedException
     * @throws ADriveException
     */
    private boolean docsFolderUpdated() throws ADriveException, InterruptedException {
        // The newest folder time stored locally is the cutoff; only folders the service reports as
        // changed after it are checked.
        final long dbMostRecent = database.getCloudDriveFoldersMostRecent();

        List<String> modifiedFolders = getModifiedFoldersFromService(new Date(dbMostRecent));
        for (String modified : modifiedFolders) {
            // Returns on the first changed folder the database knows as a doc folder; changed
            // folders it doesn't track are ignored.
            if (database.isDocFolder(modified)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public List<CloudDriveObjectInfo> fetchRootObjects() throws CloudDriveException {
        try {
            // Returns every object typed ROOT, without the recycle, hidden or pending filters the
            // other queries apply.
            final String query = "type = 'ROOT'";
            return getClient().selectObjectInfo(getCustomerId(), query, null);
        } catch (Exception e) {
            throw new CloudDriveException(getReason(e), e);
        }
    }

    /**
     * Read from the Configuration singleton on every call, so a customer change there takes effect
     * on the next request without recreating the client.
     */
    private String getCustomerId() {
        return Configuration.getInstance().getCustomerId();
    }

    private int getCloudDriveAllItemsCountFromService() throws InterruptedException, ADriveException {
        final String query = "select count(*) from object where type!='RECYCLE' and status!='RECYCLED' and hidden=false and status!='PENDING'";
        return getCountFromService(query);
    }

    private long getCloudDriveAllItemsMostRecentFromService() throws InterruptedException, ADriveException {
        final String query = "select lastUpdatedDate from object where type!='RECYCLE' and status!='RECYCLED' and hidden=false and status!='PENDING' order by lastUpdatedDate desc limit 0,1";
        return getMostRecentFromService(query);
    }

    private long getCloudDriveDocsMostRecentFromService() throws InterruptedException, ADriveException {
        final String query = "select lastUpdatedDate from object where type!='RECYCLE' and status!='RECYCLED' and hidden=false and status!='PENDING' and (" + createFieldOrClause("extension", Constants.DOCUMENT_EXTENSIONS)
            + ") order by lastUpdatedDate desc limit 0,1";
        return getMostRecentFromService(query);
    }

    /**
     * Expects the first row to be JSON with an ISO lastUpdatedDate and converts it to epoch
     * milliseconds. An empty result, a missing key or an unparseable date all surface as
     * ADriveException.
     */
    private long getMostRecentFromService(final String query) throws InterruptedException, ADriveException {

        List<String> result = getClient().selectMetadata(getCustomerId(), query, null);
        if (result.isEmpty()) {
            throw new ADriveException("Expected result from selectMetadata");
        }
        final String lastModISOString = result.get(0);

        JSONObject object = JsonUtil.stringToJson(lastModISOString);
        try {
            final String val = object.getString("lastUpdatedDate");
            final Date date = DateUtil.createDateFromIsoString(val);
            return date.getTime();

        } catch (Exception e) {
            throw new ADriveException(e);
        }
    }

    /**
     * Count rows are plain numbers rather than JSON. Non-numeric text throws
     * NumberFormatException, which checkForUpdates maps to Reason.Unknown.
     */
    private int getCountFromService(final String query) throws InterruptedException, ADriveException {
        List<String> result = getClient().selectMetadata(getCustomerId(), query, null);
        if (result.isEmpty()) {
            throw new ADriveException("Expected result from selectMetadata");
        }
        final String objectCountString = result.get(0);
        return Integer.parseInt(objectCountString);
    }

    private int getCloudDriveDocsCountFromService() throws InterruptedException, ADriveException {
        final String query = "select count(*)  from object where type!='RECYCLE' and status!='RECYCLED' and hidden=false and status!='PENDING' and (" + createFieldOrClause("extension", Constants.DOCUMENT_EXTENSIONS) + ")";
        return getCountFromService(query);
    }

    private int getCloudDriveFoldersCountFromService() throws InterruptedException, ADriveException {
        final String query = "select count(*)  from object where type!='RECYCLE' and status!='RECYCLED' and hidden=false and status!='PENDING' and type='FOLDER'";
        return getCountFromService(query);
    }

    /**
     * @param cutoff
     *            cutoff date for lastUpdatedDate
     * @return all folders modified since cutoff date
     * @throws InterruptedException
     * @throws ADriveException
     */
    private List<String> getModifiedFoldersFromService(final Date cutoff) throws InterruptedException, ADriveException {
        // The comparison is strictly greater, so a folder stamped exactly at the cutoff is not
        // reported. ROOT is included alongside FOLDER.
        final String query = "select objectId from object where (type='FOLDER' or type='ROOT') and lastUpdatedDate > '" + DateUtil.createIsoString(cutoff) + "'";
        List<String> modifiedFolders = getClient().selectMetadata(getCustomerId(), query, null);

        try {
            ArrayList<String> objectIds = new ArrayList<String>();
            // Any row without an objectId fails the whole call rather than being skipped.
            for (final String item : modifiedFolders) {
                JSONObject object = JsonUtil.stringToJson(item);
                final String val = object.getString("objectId");
                objectIds.add(val);
            }
            return objectIds;

        } catch (Exception e) {
            throw new ADriveException(e);
        }
    }

    @Override
    public Object createCheckForUpdateState() {
        return new CheckForUpdateState();
    }

    @Override
    public boolean supportsNewFileUpload() {
        return false;
    }

    @Override
    public synchronized void resetAccount() {
        if (this.client != null) {
            LOG.debug("Dropping old CloudDriveSSOHttpClient instance and clearing all cached data.");
            // Drop all cached data
            this.client.clearCachedEndpoints();
            // Drop the client so the next call creates a new one
            this.client = null;
        }
    }

    /**
     * Builds the client on first use from the device model and serial; after resetAccount the next
     * call builds a new one.
     */
    private synchronized CloudDriveClient getClient() {
        if (client == null) {
            if(context == null){
                throw new IllegalStateException("ADriveManager was is not initialized!");
            }
            
            LOG.debug("Creating new CloudDriveSSOHttpClient instance");
            AndroidDevice device = AndroidDevice.getInstance(context);
            DeviceId deviceId = new DeviceId(device.getDeviceTypeId(), device.getDeviceId());
            client = new CloudDriveSSOHttpClient(context, deviceId);
        }
        return client;
    }
    
    /**
     * Checks the types in order, and the first match wins. A CloudDriveException keeps its own
     * Reason; any other exception, including runtime ones, maps to Unknown.
     */
    private static CloudDriveException.Reason getReason(final Exception e) {
        CloudDriveException.Reason reason = Reason.Unknown;

        if (e instanceof InterruptedException) {
            reason = Reason.Interrupted;
        }

        else if (e instanceof AccountAlreadyExistsException) {
            reason = Reason.AccountAlreadyExists;
        } else if (e instanceof AccountNotFoundException) {
            reason = Reason.AccountNotFound;
        } else if (e instanceof AmazonAccountNotFoundException) {
            reason = Reason.AmazonAccountNotFound;
        } else if (e instanceof CloudDriveRetryableException) {
            reason = Reason.RetryableFailure;
        } else if (e instanceof CloudDriveException) {
            reason = ((CloudDriveException) e).getReason();
        }
        return reason;
    }

    /**
     * Held by the caller between checkForUpdates calls. A count of -1 can never equal a service
     * count, so the first check always goes past the early "unchanged" paths.
     */
    static class CheckForUpdateState {
        long allItemsLastModified = 0;
        int allItemsCount = -1;

        @Override
        public String toString() {
            return "CheckForUpdateState[" + new KeyValueStringBuilder().add("allItemsLastModified", allItemsLastModified).add("allItemsCount", allItemsCount).build() + "]";
        }
    }
}
