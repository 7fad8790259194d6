package com.amazon.zico.content;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.amazon.kindle.cms.api.CollectionItem;
import com.amazon.zico.model.SmartTab;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.joda.time.DateTime;

/**
 * SmartCursorLoader extends CursorLoader.
 * This class is used to generate a cursor which contains the Smart Collection or Smart Date
 * depending on the value of smartTab.
 *
 * The smartTab parameter is defined in SmartTab enumerator.
 *
 */
public class SmartCursorLoader extends CursorLoader {

    private ImmutableList<DateTime> dateBounds;
    private SmartTab smartTab;
    /**
     * Static, so all loaders share one list; a later loader built with null still sees the last
     * non-null list given.
     */
    private static List<CollectionItem> collectionItemsList;

    /**
     * Constructor of SmartCursorLoader.
     * @param context the context of the loader.
     * @param collectionItemList the collections to expose; a null value keeps the previously stored list.
     * @param smartTab contains the value that define the cursor creation.
     */
    public SmartCursorLoader(Context context, List<CollectionItem> collectionItemList, SmartTab smartTab) {
        super(context);
        this.smartTab = smartTab;
        if (collectionItemList != null) {
            // Null never clears the shared list, so removing all collections needs an empty list,
            // not null.
            collectionItemsList = collectionItemList;
        }
    }

    /**
     * This method is used to determine which cursor needs to be generated.
     * If smartTab contains SmartTab.COLLECTION, a cursor with the "_id", "id" and "title" of each collection is built.
     * Otherwise a cursor with "_id", "to" and "from" date ranges is built; "to" is the more recent bound
     * and "from" the older one, both in milliseconds.
     */
    @Override
    public Cursor loadInBackground() {
        MatrixCursor matrixCursor;
        if (smartTab == SmartTab.COLLECTION) {
            String[] columns = new String[] { "_id", "id", "title"};
            matrixCursor = new MatrixCursor(columns);
            // Stays null only if no loader ever received a list; the cursor then has no rows.
            if (collectionItemsList != null) {
                for (int i = 0; i < collectionItemsList.size(); i++) {
                    matrixCursor.addRow(new Object[]{i, collectionItemsList.get(i).getId(), collectionItemsList.get(i).getTitle()});
                }
            }
        } else {
            String[] columns = new String[] { "_id", "to", "from" };
            matrixCursor = new MatrixCursor(columns);
            // Read on every load so the bounds follow the current clock and default time zone.
            DateTime startDate = DateTime.now();
            dateBounds = calculateTime(startDate);
            // Each row pairs adjacent bounds, newer then older, so 7 bounds give 6 rows. When
            // today is Monday, bounds 2 and 3 fall on the same instant and that row is empty.
            for (int i = 0; i < dateBounds.size() - 1; i++) {
                matrixCursor.addRow(new Object[]{i, getTime(i), getTime(i + 1)});
            }
        }
        return matrixCursor;
    }

    /**
     * calculateTime is used to set the dates which will display in the Smart Tab Date.
     *
     * @param datetime : contains the current date of the device.
     * @return : the list of date bounds, from the most recent to the oldest.
     */
    private ImmutableList<DateTime> calculateTime(DateTime datetime) {
        // Moving back by the current day-of-week, day-of-month or day-of-year lands just before
        // that period starts. On the 15th, minusDays(15) gives the start of the previous month's
        // last day.
        return ImmutableList.of(datetime,
                datetime.withTimeAtStartOfDay(),
                datetime.minusDays(1).withTimeAtStartOfDay(),
                datetime.minusDays(datetime.getDayOfWeek()).withTimeAtStartOfDay(),
                datetime.minusDays(datetime.getDayOfMonth()).withTimeAtStartOfDay(),
                datetime.minusDays(datetime.getDayOfYear()).withTimeAtStartOfDay(),
                datetime.minusYears(datetime.getYearOfEra()));
    }

    /**
     * getTime returns a date bound in milliseconds.
     *
     * @param boundIndex index of the bound in dateBounds.
     * @return the date bound in milliseconds.
     */
    private Long getTime(int boundIndex) {
        // Epoch milliseconds, the unit of the "to" and "from" columns.
        return dateBounds.get(boundIndex).toDate().getTime();

    }
}
