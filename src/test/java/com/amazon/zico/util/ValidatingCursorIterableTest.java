/*
 * Checks ValidatingCursorIterable through a small subclass that reads column 0 of each row as a
 * name and rejects empty names, copying what the iterable yields into an ImmutableList for
 * comparison.
 */
package com.amazon.zico.util;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.common.collect.ImmutableList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatingCursorIterableTest {

    private static ImmutableList<String> names(Cursor cursor) {
        return ImmutableList.copyOf(new ValidatingCursorIterable<String>(cursor) {
            @Override
            protected String cursorToItem(Cursor c) {
                return c.getString(0);
            }

            @Override
            protected boolean isValid(String name) {
                return !name.isEmpty();
            }
        });
    }

    /** An empty cursor gives no items; rows that are not valid are skipped. */
    @Test
    public void emptyCursorAndInvalidRows() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"name"});
        assertEquals(ImmutableList.of(), names(cursor));

        cursor.addRow(new Object[] {"a.pdf"});
        // The empty name fails isValid, so this row must be skipped while b.doc after it is still
        // returned.
        cursor.addRow(new Object[] {""});
        cursor.addRow(new Object[] {"b.doc"});
        assertEquals(ImmutableList.of("a.pdf", "b.doc"), names(cursor));
    }
}
