package com.amazon.zico.util;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.zico.app.AbstractApplication;

import java.util.Map;

import org.slf4j.Logger;

/**
 * Util to track usage metrics
 */
@SuppressWarnings("unused")
public final class MetricsUtil {

    private static final Logger LOG = LogUtil.getLogger(MetricsUtil.class);
    /**
     * Every event in this class is created under this domain, so changing it moves all existing
     * counters under a new name.
     */
    public static final String DOMAIN = "Zico";

    // Launch App
    public static final String LAUNCH_APP_NUMBER_OF_STARTS = "AppStart";

    // Bulk Select
    public static final String FL_BULK_SELECT_ENABLE = "BulkSelectEnabled";                // number of times bulk-select widget is pressed
    /**
     * Counts items, not operations: an operation with zero items records nothing, because counts
     * below 1 are dropped.
     */
    public static final String FL_BULK_SELECT_DELETE = "BulkSelectDelete";                  // number of items selected to delete during single bulk-delete operation
    public static final String FL_BULK_SELECT_EMAIL = "BulkSelectEmail";                    // number of items selected to email during single bulk-email operation
    public static final String FL_PRINT_DOCUMENT = "PrintDocument";                          // number of times a document is printed

    // Sorting
    public static final String FL_CLOUD_DOCS_SORTED_COUNT = "CloudDocsSorted";              // number of cloud docs sorted. Action on sort-mode button
    public static final String FL_DEVICE_DOCS_SORTED_COUNT = "DeviceDocsSorted";            // number of device docs sorted. Action on sort-mode button

    // Searching
    public static final String FL_SEARCH_REQUESTED = "SearchRequested";                     // number of times search widget is opened

    // Opening files
    public static final String FL_FILE_OPENED_COUNT = "FileOpened";                         // when a file is opened
    public static final String FL_KINDLE_DOCS_OPENED_COUNT = "KindleDocsOpened";             // when a kindle doc is opened

    // FirstLaunch Document options
    public static final String FL_DELETE_DOCUMENT = "DeleteDocument";                       // number of times delete document pressed
    public static final String FL_DELETED_DOCUMENT_FROM_CLOUD = "DeletedDocumentFromCloud"; // whether or not delete removed doc from cloud
    public static final String FL_EMAIL_ATTEMPT = "EmailAttempt";                           // document email number of times
    public static final String FL_REMOVE_DOCUMENT_FROM_DEVICE = "RemoveDocumentFromDevice"; // number of times user removes doc from device (not delete doc)

    // LN Menu interactions
    public static final String LN_DOCUMENTS_PREFIX = "LeftNav_";  // Prefix each document type
    public static final String LN_COLLECTIONS = "LeftNavCollections";
    public static final String LN_SETTINGS = "LeftNavSettings";
    public static final String LN_FTU_AGAIN = "LeftNavFtuAgain";
    public static final String LN_HELP = "LeftNavHelp";

    // Collections
    public static final String CMS_ADD_TO_COLLECTION = "AddToCollection";
    public static final String CMS_REMOVE_FROM_COLLECTION = "RemoveFromCollection";
    public static final String CMS_ADD_TO_CAROUSEL = "AddToCarousel";
    public static final String CMS_ADD_TO_FAVOURITES = "AddToFavorites";
    public static final String CMS_REMOVE_FROM_FAVOURITES = "RemoveFromFavorites";

    // Save Back
    public static final String FO_SAVE_BACK_ATTEMPT = "SaveBackAttempt";

    // Email Attachment & Download
    public static final String DOWNLOAD_CLOUDDRIVE_DOC = "DownloadCloudDocumentToDevice";  // number of times clouddrive document downloaded
    public static final String DOWNLOAD_KINDLE_DOC = "DownloadKindleDocumentToDevice";     // number of times kindle document downloaded to device

    // Map Account Created/Removed
    public static final String MAP_ACCOUNT_CREATED = "AccountCreated";
    public static final String MAP_ACCOUNT_REMOVED = "AccountRemoved";

    // Create menu opened
    public static final String CREATE_MENU_OPENED = "CreateMenuOpened";

    // Creating Files
    public static final String CREATE_PPT = "CreatePPT";
    public static final String CREATE_DOC = "CreateDOC";
    public static final String CREATE_XLS = "CreateXLS";

    // New Cloud & Non-Cloud Downloads
    public static final String NEW_CLOUD_DRIVE_DOCS = "NewCloudDriveDocs";                  // new docs found in clouddrive aka cloud downloads
    public static final String NEW_SIDELOADED_DOCS = "NewSideloadedDocs";                   // new sideloaded docs added to zico
    public static final String NEW_WEB_DOWNLOADS = "NewWebDownloads";                       // new web downloads added to zico
    public static final String NEW_KINDLE_DOCS = "NewKindleDocs";                           // new kindle docs added to zico
    public static final String NEW_EMAIL_ATTACHMENTS = "NewEmailAttachments";               // new email docs added to zico

    private MetricsUtil() {
        // Prevent instantiation of static utility class
    }

    /**
     * Records a single occurrence of the metric.
     */
    public static void incrementMetricCount(String metricName) {
        incrementMetricCount(metricName, 1);
    }

    /**
     * A count of 0 or less records nothing. Otherwise each call builds its own event and records
     * it straight away, with the counter set to count.
     */
    public static void incrementMetricCount(String metricName, int count) {
        if (count > 0) {
            // The factory is fetched on every call from the application instance, so this only
            // works once the application exists.
            final MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(AbstractApplication.getInstance());
            final MetricEvent metricEvent = metricsFactory.createConcurrentMetricEvent(DOMAIN, metricName);
            metricEvent.incrementCounter(metricName, count);
            metricsFactory.record(metricEvent);
            LOG.debug("incremented metric " + DOMAIN + ":" + metricName + ":" + count);
        }
    }

    /**
     * Records one event. The primary counter is always increased by 1, and each map entry is added
     * as its own counter with its value. For example, ("FileOpened", {KindleDocsOpened=1}) gives
     * FileOpened 1 and KindleDocsOpened 1. A null map, or a null value in it, throws.
     */
    public static void incrementMetricCount(String primaryCounter, Map<String, Integer> extraCounters) {
        final MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(AbstractApplication.getInstance());
        final MetricEvent metricEvent = metricsFactory.createConcurrentMetricEvent(DOMAIN, primaryCounter);
        metricEvent.incrementCounter(primaryCounter, 1.0);
        for (Map.Entry<String, Integer> counter : extraCounters.entrySet()) {
            metricEvent.addCounter(counter.getKey(), counter.getValue().intValue());
        }
        metricsFactory.record(metricEvent);
        LOG.debug("incremented metric " + DOMAIN + ":" + primaryCounter + ":" + primaryCounter);
    }
}
