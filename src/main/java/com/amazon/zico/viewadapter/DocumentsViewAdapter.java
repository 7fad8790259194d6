/*
 * CursorAdapter that leaves row view creation and binding to DocumentsViewAdapterHelper.
 * attachToContext initializes the helper. releaseContext clears the held activity, detaches the
 * cursor and pauses the helper. The adapter starts with no cursor and does not requery on its own.
 */
package com.amazon.zico.viewadapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.amazon.zico.activity.AbstractActivity;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

public class DocumentsViewAdapter extends CursorAdapter
{
    private final DocumentsViewAdapterHelper documentsViewAdapterHelper;

    private WeakReference<Context> mContext;

    /**
     * Create a new DocumentsViewAdapter with the injected dependencies.
     */
    @Inject
    public DocumentsViewAdapter(AbstractActivity activity, DocumentsViewAdapterHelper documentsViewAdapterHelper)
    {
        // super must be the first statement, so a null activity reaches CursorAdapter before the
        // checks below; false turns off automatic requery.
        super(activity, null, false);

        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(documentsViewAdapterHelper);

        this.documentsViewAdapterHelper = documentsViewAdapterHelper;

        // The activity is held weakly, so this reference alone does not keep it from being garbage
        // collected.
        mContext = new WeakReference<Context>(activity);
    }

    public void attachToContext()
    {
        documentsViewAdapterHelper.init();
    }

    public boolean isStillValid()
    {
        return true;
    }

    public void releaseContext()
    {
        mContext.clear();
        // swapCursor(null) detaches the current cursor without closing it.
        swapCursor(null);

        documentsViewAdapterHelper.pause();
    }

    /**
     * {@inheritDoc}
     */
    public void bindView(View view, Context context, Cursor cursor)
    {
        documentsViewAdapterHelper.bindView(view, context, cursor);
    }

    /**
     * {@inheritDoc}
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // A new row view is inflated for the parent only; the cursor is not used until bindView.
        return documentsViewAdapterHelper.inflateChildView(parent);
    }

    public void setCloudView(boolean isCloudView)
    {
        documentsViewAdapterHelper.setCloudView(isCloudView);
    }

}
