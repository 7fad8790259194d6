package com.amazon.zico.viewadapter;

import android.database.Cursor;
import android.text.TextUtils;
import android.widget.SectionIndexer;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.i18n.AlphabeticIndexAdapter;
import com.amazon.zico.i18n.I18nAdapter;

import java.util.Arrays;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Fixed document adapter and helper object that supports letter-based in-section fast scrollbar
 *
 */
public class SortedDocumentsViewAdapter extends DocumentsViewAdapter implements SectionIndexer {
    /**
     * Which column to sort the records by when bucketing.
     */
    private String mColumnToSort;

    /**
     * Cursor position where each bucket of sorted entries starts.
     */
    private int bucketStarts[] = null;

    /**
     * Index used to split the entries into buckets.
     */
    private AlphabeticIndexAdapter bucketer;

    // Language in the use at time of creation
    private Locale locale;

    /**
     * The locale is captured once at creation. Bucketing and prefix handling use it, and
     * isStillValid compares against it.
     */
    @Inject
    public SortedDocumentsViewAdapter(AbstractActivity context, DocumentsViewAdapterHelper documentsViewAdapterHelper) {
        super(context, documentsViewAdapterHelper);
        locale = Locale.getDefault();
    }

    @Override
    public boolean isStillValid() {
        // Returns false once the system language differs from the creation-time locale. A null
        // default locale counts as still valid.
        Locale systemLocale = Locale.getDefault();
        return (systemLocale == null) || systemLocale.equals(locale);
    }

    @Override
    public int getPositionForSection(int section) {
        return entryForBucketIndex(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return bucketIndexForEntry(position);
    }

    /**
     * setIndex must have been called first; otherwise this throws NullPointerException.
     */
    @Override
    public Object[] getSections() {
        return bucketer.getBucketLabels().toArray();
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Cached bucket starts are positions in the old cursor, so they are dropped before the
        // swap.
        rebucket();
        return super.swapCursor(cursor);
    }

    /**
     * How many entries to insert into the index.
     */
    private int numEntries() {
        return getCursor().getCount();
    }

    /**
     * @param rowPos the position of the row in the cursor that needs to be figured out where present in this section
     * @return The bucket index for a given row index (in the cursor).
     */
    private int bucketIndexForEntry(int rowPos) {
        // Moves the adapter's shared cursor and leaves it at rowPos.
        Cursor c = getCursor();
        c.moveToPosition(rowPos);
        String name = c.getString(c.getColumnIndex(mColumnToSort));
        return getBucketIndex(name);
    }

    /**
     * @param bucketIndex the index of bucket for which the position needs to be figured out
     * @return the cursor index of the first item to go into the
     * requested bucket. bucketIndex can be one greater than the
     * number of buckets, (meaning one past the last) which is useful
     * for finding the top and bottom of a range, and the last entry
     * happens to be one less than where the next bucket would start.
     */
    private int entryForBucketIndex(int bucketIndex) {
        // The cache holds one slot per bucket plus a one-past-the-end slot. It is rebuilt whenever
        // the bucket count changes, and -1 marks a start that has not been computed yet.
        if (bucketStarts == null || bucketStarts.length != bucketer.getBucketCount() + 1) {
            bucketStarts = new int[bucketer.getBucketCount() + 1];
            Arrays.fill(bucketStarts, -1 /* unknown */);
        }

        // Number of entries in the database
        if (bucketIndex >= bucketStarts.length) {
            return numEntries();
        }
        if (bucketStarts[bucketIndex] >= 0) {
            return bucketStarts[bucketIndex];
        }

        // The search depends on the cursor being sorted so that bucket index never decreases with
        // position. mColumnToSort must be that sort key.
        Cursor c = getCursor();
        int sortColumn = c.getColumnIndex(mColumnToSort);

        // Binary search to find the first record whose bucket is bucketIndex
        // All records with lower indices are in lower buckets
        // and all records with higher indices are in the same or higher buckets
        int hi = c.getCount(), lo = 0;
        // However, before binary searching _everything_,
        // we can utilize our knowledge of bounding indexes
        // (from neighbor buckets) to reduce the range
        for (int testIndex = bucketIndex; testIndex > 0; testIndex--) {
            if (bucketStarts[testIndex] >= 0) {
                lo = bucketStarts[testIndex];
                break;
            }
        }
        for (int testIndex = bucketIndex; testIndex < bucketer.getBucketCount(); testIndex++) {
            if (bucketStarts[testIndex] >= 0) {
                hi = bucketStarts[testIndex];
                break;
            }
        }
        // Now the binary search itself.
        // [lo, hi) follows the convention above:
        // [included, excluded)
        while (lo < hi) {
            // For example, with lo=0 and hi=10, row 5 is checked. If its bucket is at or above the
            // target, hi becomes 5; otherwise lo becomes 6.
            int mid = (hi + lo) / 2;
            c.moveToPosition(mid);
            String name = c.getString(sortColumn);
            int bucket = getBucketIndex(name);
            if (bucket >= bucketIndex) {
                hi = mid;
            }
            if (bucket < bucketIndex) {
                lo = mid + 1;
            }
        }
        // When the bucket is empty, lo lands on the next non-empty bucket's start, so an empty
        // section scrolls there. The result is cached.
        return (bucketStarts[bucketIndex] = lo);
    }

    /**
     * Forget all index information.
     */
    private void rebucket() {
        bucketStarts = null;
    }

    /**
     * For Japanese and Chinese, a leading title-format prefix is stripped before lookup. Entries
     * that would fall in bucket 0 move to index getBucketCount(), after every other bucket. In
     * Chinese, names with neither prefix, including empty names, go there as well.
     */
    private int getBucketIndex(String name) {
        String prefix = getPrefix(name);
        int bucketIndex;

        if (locale.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            String jpPrefix = I18nAdapter.getTitleFormatPrefixJapanese();

            if (prefix.equals(jpPrefix)) {
                name = name.substring(jpPrefix.length());
            }

            bucketIndex = bucketer.getBucketIndex(name);

            if (bucketIndex == 0) {
                bucketIndex = bucketer.getBucketCount();
            }
        } else if (locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            String cnPrefix = I18nAdapter.getTitleFormatPrefixChinese();

            if (prefix.equals("")) {
                bucketIndex = bucketer.getBucketCount();
            } else {
                if (prefix.equals(cnPrefix)) {
                    name = name.substring(cnPrefix.length());
                }

                bucketIndex = bucketer.getBucketIndex(name);

                if (bucketIndex == 0) {
                    bucketIndex = bucketer.getBucketCount();
                }

            }
        } else {
            bucketIndex = bucketer.getBucketIndex(name);
        }
        return bucketIndex;
    }

    /**
     * The Japanese prefix is checked first. A null or empty name yields an empty prefix.
     */
    private String getPrefix(String name) {
        String jpPrefix = I18nAdapter.getTitleFormatPrefixJapanese();
        String cnPrefix = I18nAdapter.getTitleFormatPrefixChinese();
        String prefix = "";
        if (TextUtils.isEmpty(name)) {
            // no prefix for an empty name
        } else if (name.startsWith(jpPrefix)) {
            prefix = jpPrefix;
        } else if (name.startsWith(cnPrefix)) {
            prefix = cnPrefix;
        }
        return prefix;
    }

    /**
     * Sets the column whose values are bucketed
     * @param column db column in which to find the section key
     */
    public void setColumnToSort(String column) {
        // Must be set before any position or section lookup. It should be the column the cursor is
        // sorted by.
        mColumnToSort = column;
    }

    /**
     * Set the index (built elsewhere) to use for splitting.
     * @param index the object to use for bucketing
     */
    public void setIndex(AlphabeticIndexAdapter index) {
        // Must be called before getSections or any position lookup.
        bucketer = index;
    }
}
