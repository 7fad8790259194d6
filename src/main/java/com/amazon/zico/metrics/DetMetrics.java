/*
 * Records app metrics under one fixed domain through the Android metrics factory. Each method
 * fetches the factory for the application instance, creates a concurrent event named after the
 * metric, adds a counter or a timer to it, records it and logs the result at debug level. Most
 * string constants are metric names to pass to these methods, and the counting methods reuse the
 * metric name as the counter name inside the event. No state is kept between calls, so the methods
 * can be called in any order.
 */
package com.amazon.zico.metrics;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.zico.Utils;
import com.amazon.zico.app.ZicoApplication;

import java.util.Map;

import org.slf4j.Logger;

/**
 *A Utilty class for recording DET metrics.
 */
public class DetMetrics {

    /**
     * Every event built in this class is created under this domain, and it also prefixes each
     * debug log line.
     */
    public static final String DOMAIN="Zico";

    //Feature Level Stats
    //Counts the attempt to save back the updated documents to the cloud
    public static final String FO_SAVE_BACK_ATTEMPT = "SaveBackAttempt";
    public static final String FL_DELETE_DOCUMENT = "DeleteDocument";
    public static final String FL_REMOVE_DOCUMENT_FROM_DEVICE = "RemoveDocumentFromDevice";
    public static final String FL_PRINT_DOCUMENT = "PrintDocument";
    public static final String DOWNLOAD_CLOUDDRIVE_DOC = "DownloadCloudDocumentToDevice";
    public static final String DOWNLOAD_KINDLE_DOC  = "DownloadKindleDocumentToDevice";
    public static final String FL_EMAIL_ATTEMPT = "EmailAttempt";

    public static final String FL_FILE_OPENED_COUNT = "FileOpened";
    public static final String FL_SEARCH_REQUESTED = "SearchRequested";
    public static final String FL_MOVED_TO_DIFFERENT_FOLDER_IN_CLOUD = "MovedToDifferentFolderInCloud";
    public static final String FL_BULK_SELECT_DELETE ="BulkSelectDelete";
    public static final String FL_BULK_SELECT_EMAIL ="BulkSelectEmail";
    public static final String FL_BULK_SELECT_ENABLE ="BulkSelectEnabled";
    public static final String FL_DELETED_DOCUMENT_FROM_CLOUD= "DeletedDocumentFromCloud";


    public static final String FL_CLOUD_DOCS_SORTED_COUNT= "CloudDocsSorted";
    public static final String FL_DEVICE_DOCS_SORTED_COUNT= "DeviceDocsSorted";

    public static final String FL_KINDLE_DOCS_OPENED_COUNT= "KindleDocsOpened";

    //LeftNav
    public static final String LN_DOCUMENTS_PREFIX= "LeftNav_";
    public static final String LN_COLLECTIONS= "LeftNavCollections";
    public static final String LN_SETTINGS= "LeftNavSettings";
    public static final String LN_HELP= "LeftNavHelp";
    //FTU
    public static final String LN_FTU_AGAIN = "LeftNavFtuAgain";

    //cms
    public static final String CMS_ADD_TO_FAVOURITES="AddToFavorites";
    public static final String CMS_REMOVE_FROM_FAVOURITES="RemoveFromFavorites";
    public static final String CMS_ADD_TO_CAROUSEL="AddToCarousel";
    public static final String CMS_ADD_TO_COLLECTION="AddToCollection";
    public static final String CMS_REMOVE_FROM_COLLECTION="RemoveFromCollection";
    

    //Debugger Tool
    public static final String NEW_KINDLE_DOCS="NewKindleDocs";
    public static final String NEW_CLOUD_DRIVE_DOCS="NewCloudDriveDocs";
    public static final String NEW_WEB_DOWNLOADS="NewWebDownloads";
    public static final String NEW_EMAIL_ATTACHMENTS="NewEmailAttachments";
    public static final String NEW_SIDELOADED_DOCS="NewSideloadedDocs";



    //Launch and activity
    public static final String LAUNCH_APP_FIRST_START="AppFirstStart";
    public static final String LAUNCH_APP_NUMBER_OF_STARTS="AppStart";
    public static final String LAUNCH_APP_USER_ACTIVITY_PER_DAY="AppActivityPerDay";
    public static final String LAUNCH_APP_USER_ACTIVITY_PER_MONTH="AppActivityPerMonth";
    public static final String LAUNCH_APP_USER_ACTIVITY_PER_WEEK="AppActivityPerWeek";

    //Maps
    public static final String MAP_ACCOUNT_CREATED="AccountCreated";
    public static final String MAP_ACCOUNT_REMOVED="AccountRemoved";


    private static final Logger LOG = Utils.getLogger(DetMetrics.class);


    /**
     * Counts a single occurrence by delegating with an increment of 1, which always passes the
     * positive check below.
     */
    public static void incrementMetricCount(String metricName) {
        incrementMetricCount(metricName, 1);
    }

    /**
     * Adds countIncrement to the counter named after the metric, all in one recorded event.
     */
    public static void incrementMetricCount(String metricName, int countIncrement) {
        // A zero or negative increment records nothing and logs nothing; for example (FileOpened,
        // 0) returns without touching the factory.
        if (countIncrement > 0) {
            // The factory is looked up on every call rather than held in a field, so each call
            // builds and records its own event.
            MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(ZicoApplication.getInstance());
            MetricEvent metricEvent = metricsFactory.createConcurrentMetricEvent(DOMAIN, metricName);
            // Event and counter share the metric name, so (FileOpened, 3) records event FileOpened
            // carrying counter FileOpened raised by 3.
            metricEvent.incrementCounter(metricName, countIncrement);
            metricsFactory.record(metricEvent);
            LOG.debug("incremented metric "+DOMAIN+":" + metricName + ":" + countIncrement);
        }
    }

    /**
     * Records one event that always counts the metric once and also carries one extra counter per
     * map entry. An empty map yields just the base counter, while a null map throws a
     * NullPointerException at the loop before anything is recorded.
     */
    public static void incrementMetricCount(String metricName, Map<String, Integer> counterCommands) {

        MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(ZicoApplication.getInstance());
        MetricEvent metricEvent = metricsFactory.createConcurrentMetricEvent(DOMAIN, metricName);
        //increment the counter by default
        metricEvent.incrementCounter(metricName, 1);
        for (Map.Entry<String, Integer> counterCmd : counterCommands.entrySet()) {
            // Each entry adds a counter named by its key with its value, so {Pages: 5} gives
            // counters metricName = 1 and Pages = 5 in the same event.
            metricEvent.addCounter(counterCmd.getKey(), counterCmd.getValue());
        }
        metricsFactory.record(metricEvent);
        LOG.debug("incremented metric "+DOMAIN+":" + metricName + ":" + metricName);

    }


    /**
     * Adds a timer, not a counter, to an event named metricName; the timer name may differ from
     * the event name, and the time value is passed through unchecked.
     */
    public static void recordMetricTimerEvent(String metricName, String timerName, long timeInMilliSeconds) {
        MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(ZicoApplication.getInstance());
        MetricEvent metricEvent = metricsFactory.createConcurrentMetricEvent(DOMAIN, metricName);
        metricEvent.addTimer(timerName, timeInMilliSeconds);
        metricsFactory.record(metricEvent);
        LOG.debug("recorded timer metric "+DOMAIN+":" + metricName + ":" + timerName);
    }

}
