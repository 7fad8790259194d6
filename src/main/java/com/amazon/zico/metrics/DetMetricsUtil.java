package com.amazon.zico.metrics;

import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.amazon.clouddrive.localstorage.Database;
import com.amazon.zico.Utils;

import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;

/**
 * Utility class for recording DET context specific metrics
 */
public class DetMetricsUtil {

    /**
     * Keys in the local Database that store launch state. They are separate from the metric names
     * in DetMetrics.
     */
    private static final String APP_FIRST_START = "app_first_start";
    private static final String APP_ACTIVITY_PER_DAY = "app_activity_per_day";
    private static final String APP_ACTIVITY_PER_WEEK = "app_activity_per_week";
    private static final String APP_ACTIVITY_PER_MONTH = "app_activity_per_month";

    private static final Logger LOG = Utils.getLogger(DetMetricsUtil.class);

    /**
     * This will determine if this is the first start of the app (since install), if yes it will do the following:
     * <ul>
     *     <li>Store a flag to indicate that app has been launched for the very first time</li>
     *     <li> Create a metric for AppFirstStart event</li>
     * </ul>
     */
    public static void recordFirstStartAsync() {
        // The Database read and write run on a background thread, so the caller returns before the
        // metric is recorded.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                Database db = Database.getInstance();
                Object state = db.getValue(APP_FIRST_START);
                // Any stored value marks the first start as done, not only "DONE".
                if (state == null) {
                    DetMetrics.incrementMetricCount(DetMetrics.LAUNCH_APP_FIRST_START);
                    db.putValue(APP_FIRST_START, "DONE");
                }

                return null;
            }
        }.execute();
    }

    /**
     * This will calculate the start of app for new day/week/month and record an event for it
     */
    public static void recordUserActivityAsync() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {

                Calendar calendar = Calendar.getInstance();
                // The month length comes from the current month. For example, 30 days give 30 *
                // 86,400,000 = 2,592,000,000 ms.
                int numDaysInMonth = calendar.getActualMaximum(Calendar.DATE);
                long millisInMonth = numDaysInMonth * DateUtils.DAY_IN_MILLIS;

                record(APP_ACTIVITY_PER_DAY, DetMetrics.LAUNCH_APP_USER_ACTIVITY_PER_DAY, DateUtils.DAY_IN_MILLIS);
                record(APP_ACTIVITY_PER_WEEK, DetMetrics.LAUNCH_APP_USER_ACTIVITY_PER_WEEK, DateUtils.WEEK_IN_MILLIS);
                record(APP_ACTIVITY_PER_MONTH, DetMetrics.LAUNCH_APP_USER_ACTIVITY_PER_MONTH, millisInMonth);
                return null;
            }

            // Periods roll from the first launch after the previous period ended and are not
            // aligned to the calendar. For example, with a daily period, launches at 10:00 and
            // then at 09:00 the next day count once. A missing or non-Long stored value counts as
            // 0, so the first call always records.
            void record(String dbKey, String metric, long reportingPeriodInMillis) {

                Database db = Database.getInstance();
                Object dbValue = db.getValue(dbKey);
                long endDateMillis = (dbValue instanceof Long) ? (Long)dbValue : 0;

                if (System.currentTimeMillis() > endDateMillis) {
                    long newEndDateMillis = System.currentTimeMillis() + reportingPeriodInMillis;
                    LOG.debug("Switching to next reporting period for metric: {} prev-end-date: {} new-end-date: {}",
                        metric, new Date(endDateMillis), new Date(newEndDateMillis));
                    DetMetrics.incrementMetricCount(metric);
                    db.putValue(dbKey, newEndDateMillis);
                }
            }
        }.execute();
    }
}
