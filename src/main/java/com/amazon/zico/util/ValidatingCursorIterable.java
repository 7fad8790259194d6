/*
 * Walks an Android Cursor as an Iterable. Each row becomes an item through the subclass's
 * cursorToItem, and items that the subclass's isValid rejects are skipped. Each iterator rewinds
 * the shared cursor and stays one valid item ahead, so hasNext only checks that prefetched item.
 * Because every iterator uses the same cursor, starting a new one moves the position out from
 * under any earlier iterator. After close, iterator() and any advance throw IllegalStateException.
 */
package com.amazon.zico.util;

import android.database.Cursor;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class ValidatingCursorIterable<T> implements Iterable<T>
{

    /*---------------------------------------------------------------------------------
     * Member variables
     *---------------------------------------------------------------------------------*/

    private final Cursor cursor;

    /*---------------------------------------------------------------------------------
     * Constructors
     *---------------------------------------------------------------------------------*/

    public ValidatingCursorIterable(final Cursor cursor)
    {
        // Rejecting a null cursor here lets every later method use it without a check.
        Preconditions.checkNotNull(cursor);
        this.cursor = cursor;
    }

    /*---------------------------------------------------------------------------------
     * Implementation of Iterable interface
     *---------------------------------------------------------------------------------*/

    @Override
    public Iterator<T> iterator()
    {
        // Fails fast on a closed cursor before the iterator's constructor rewinds and reads it.
        Preconditions.checkState(!this.cursor.isClosed(), "Cursor is closed");
        return new CursorIterator();
    }

    /*---------------------------------------------------------------------------------
     * Public methods
     *---------------------------------------------------------------------------------*/

    public void close()
    {
        // Closing ends all iteration: later iterator() calls, and next() calls that must advance,
        // throw IllegalStateException.
        this.cursor.close();
    }

    public ImmutableList<T> toList(final int maxSize)
    {
        // Because of the lookahead, the cursor is read past the cut-off. With maxSize 2 over five
        // valid rows, rows 0 and 1 are added, row 2 is fetched by next() and dropped, and row 3 is
        // prefetched. A maxSize of zero or less returns an empty list but still reads the first
        // valid rows.
        final List<T> mutableList = new LinkedList<T>();
        int nAdded = 0;

        for (T item : this)
        {
            if (nAdded < maxSize)
            {
                mutableList.add(item);
                ++nAdded;
            }
            else
            {
                break;
            }
        }

        // The result is an immutable snapshot, so later cursor moves do not affect it.
        return ImmutableList.copyOf(mutableList);
    }

    /*---------------------------------------------------------------------------------
     * Abstract methods
     *---------------------------------------------------------------------------------*/

    protected abstract T cursorToItem(final Cursor cursor);

    /**
     * Only items for which this returns true are yielded; rejected rows are skipped without
     * notice.
     */
    protected abstract boolean isValid(final T item);

    /*---------------------------------------------------------------------------------
     * Private inner classes
     *---------------------------------------------------------------------------------*/

    private final class CursorIterator implements Iterator<T>
    {

        /*-----------------------------------------------------------------------------
         * Member variables
         *-----------------------------------------------------------------------------*/

        private Optional<T> nextItem = Optional.absent();

        /*-----------------------------------------------------------------------------
         * Constructors
         *-----------------------------------------------------------------------------*/

        CursorIterator()
        {
            // Position -1 lies before the first row, so the first moveToNext lands on row 0. Each
            // new iterator restarts from the top this way.
            ValidatingCursorIterable.this.cursor.moveToPosition(-1);
            // Prefetching here lets hasNext answer without moving the cursor.
            computeNextItem();
        }

        /*-----------------------------------------------------------------------------
         * Implementation of Iterator methods
         *-----------------------------------------------------------------------------*/

        @Override
        public boolean hasNext()
        {
            // Never moves the cursor, so repeated calls give the same answer.
            return this.nextItem.isPresent();
        }

        @Override
        public T next()
        {
            if (!this.nextItem.isPresent())
            {
                throw new NoSuchElementException();
            }

            // Hands back the prefetched item and then prefetches the next one. This keeps the
            // cursor on the row of the item the next call will return.
            final T item = this.nextItem.get();
            computeNextItem();
            return item;
        }

        @Override
        public void remove()
        {
            // Removal always throws; rows cannot be deleted through this iterator.
            throw new UnsupportedOperationException();
        }

        /*-----------------------------------------------------------------------------
         * Private methods
         *-----------------------------------------------------------------------------*/

        void computeNextItem()
        {
            // Closing the cursor during iteration makes the next advance throw instead of reading
            // a dead cursor.
            Preconditions
                    .checkState(!ValidatingCursorIterable.this.cursor.isClosed(), "Cursor has been closed");
    
            // Clearing first makes sure that a scan reaching the last row leaves hasNext false.
            this.nextItem = Optional.absent();
    
            // Advances until a valid item is found or there is no next row (an empty cursor has
            // none). If none is found, nextItem stays absent and iteration ends.
            while (ValidatingCursorIterable.this.cursor.moveToNext())
            {
                // Example: for rows valid, invalid, valid, the constructor stops at row 0, and the
                // following next() skips row 1 and keeps row 2.
                final T item = cursorToItem(ValidatingCursorIterable.this.cursor);
    
                if (isValid(item))
                {
                    // Optional.of rejects null, so a null item that passes isValid ends iteration
                    // with a NullPointerException.
                    this.nextItem = Optional.of(item);
                    break;
                }
            }
        }
    }

}
