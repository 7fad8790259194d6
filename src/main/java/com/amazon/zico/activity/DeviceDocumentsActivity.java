/*
 * Lists documents held on the device, sortable by name, recency or type, with a toggle that hands
 * off to the cloud listing. The sort comes from the intent extra or the saved state and is kept in
 * mCurrentSortBy. sortListing ties a sort change together: it updates the tab highlight, swaps in
 * a matching adapter, restarts the cursor loader with the new order, and records the choice in
 * metrics and the local database. If no successful sync has happened yet, onCreate shows a spinner
 * instead of loading, and the loader is started once a document listing fetch succeeds. Notifier
 * listeners are registered in onCreate and removed in onDestroy.
 */
package com.amazon.zico.activity;

import android.amazon.widget.AmazonToggle;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.client.simple.DocumentsChangeNotifier;
import com.amazon.clouddrive.client.simple.ObjectChangeNotifier;
import com.amazon.clouddrive.localstorage.Database;
import com.amazon.clouddrive.localstorage.DocumentsRow;
import com.amazon.zico.R;
import com.amazon.zico.activity.common.FileListingCommon;
import com.amazon.zico.metrics.DetMetrics;
import com.amazon.zico.metrics.FluidityMetrics;
import com.amazon.zico.provider.DocumentsProvider;
import com.amazon.zico.task.BackgroundUpdateThread;
import com.amazon.zico.task.ReconcilePendingTouchesTask;
import com.amazon.zico.view.DocumentsView;
import com.amazon.zico.viewadapter.DocumentsViewAdapter;
import com.amazon.zico.viewadapter.SortedDocumentsViewAdapter;

import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceDocumentsActivity extends FileListingCommonActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, DocumentsChangeNotifier.OnDocumentListingChange {

    private static final String TAG = DeviceDocumentsActivity.class.getSimpleName();

    private static final Logger log = LoggerFactory.getLogger(DeviceDocumentsActivity.class);

    private static final int DOCUMENTS_LOADER_ID = 0;

    private AmazonToggle mCloudDeviceToggle;
    private int mToggleCloudId;
    private int mToggleDeviceId;

    private TextView mSortByNameButton;
    private TextView mSortByRecentButton;
    private TextView mSortByTypeButton;

    /**
     * Optional collapsing sort header; some layouts may not contain it, so onCreate checks for
     * null.
     */
    private View mHidingHeader;

    private ObjectChangeNotifier.SimpleOnObjectChangeListener mSimpleOnObjectChangeListener;

    private DocumentsView mDocsView = null;
    private DocumentsViewAdapter mAdapter = null;
    /**
     * Current sort key, one of "name", "recent" or "type" (adapter and loader also accept
     * "folder"); saved in onSaveInstanceState so it survives recreation.
     */
    private String mCurrentSortBy = "name";
    /**
     * Set after the first completed load, so focus changes log app start only once content has
     * been shown.
     */
    private boolean alreadyLoaded = false;

    /**
     * Hands off to the cloud listing with the same sort, with no transition animation, and
     * finishes so the device screen leaves the back stack.
     */
    private void setSelectedCloudSource() {
        Intent intent = CloudDocumentsActivity.newIntent(this, mCurrentSortBy);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setSelectedDeviceSource() {
        mCloudDeviceToggle.check(mToggleDeviceId);
        mDocsView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears all three tabs and then highlights one; an unknown key falls back to the name tab.
     * The scroll check compares against the previous sort before mCurrentSortBy is updated, so
     * re-selecting the same sort keeps the scroll position.
     */
    public void setSelectedTab(String sortBy) {
        mSortByNameButton.setSelected(false);
        mSortByRecentButton.setSelected(false);
        mSortByTypeButton.setSelected(false);

        TextView tv = mSortByNameButton;

        if (sortBy.equals("name")) {
            tv = mSortByNameButton;
        } else if (sortBy.equals("recent")) {
            tv = mSortByRecentButton;
        } else if (sortBy.equals("type")) {
            tv = mSortByTypeButton;
        }

        tv.setSelected(true);

        if (!mCurrentSortBy.equals(sortBy)) {
            mDocsView.scrollToTop();
        }

        mCurrentSortBy = sortBy;
    }

    public void setAdapter(String sortBy) {
        // Name and folder sorting share a section-header adapter keyed on sortable_name; for
        // example, "recent" and "type" both get the plain adapter. Each call replaces mAdapter
        // with a new adapter that has no cursor until the next load.
        if (sortBy.equals("name") || sortBy.equals("folder")) {
            // Use a sorted section header when sorting by name
            mAdapter = new SortedDocumentsViewAdapter(this, null, "sortable_name");
            mDocsView.setAdapter(mAdapter);
        } else {
            // No sorted section header
            mAdapter = new DocumentsViewAdapter(this, null);
            mDocsView.setAdapter(mAdapter);
        }
    }

    /**
     * Order matters: the tab is set before mCurrentSortBy is overwritten, and the new adapter must
     * be in place before the loader delivers, because onLoadFinished swaps into mAdapter.
     */
    public void sortListing(final String sortBy) {
        setSelectedTab(sortBy);
        setAdapter(sortBy);

        // now re-load
        Bundle args = new Bundle();
        args.putString("sortBy", sortBy);
        // restartLoader discards the old loader and uses these new args, whereas initLoader would
        // keep the old query and its order.
        getLoaderManager().restartLoader(DOCUMENTS_LOADER_ID, args, DeviceDocumentsActivity.this);

        recordSortMetric(sortBy);
        new ReconcilePendingTouchesTask(getContentResolver()).execute();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Persists the chosen sort on a worker thread so the database write stays off the
                // UI thread.
                Database.getInstance().putValue("last_sort_by", sortBy);
                return null;
            }
        }.execute();
    }

    public static Intent newIntent(Context context, String sortBy) {
        Intent intent = new Intent(context, DeviceDocumentsActivity.class);
        intent.putExtra("sortBy", sortBy);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_docs);

        Intent intent = getIntent();
        // Falls back to "name" when there is no intent or no extra; saved state, when present,
        // overrides both.
        String sortBy = "name";
        if (intent != null) {
            sortBy = intent.getStringExtra("sortBy");
            if (sortBy == null) {
                sortBy = "name";
            }
        }
        if (savedInstanceState != null) {
            // onSaveInstanceState always stores mCurrentSortBy, so a restored bundle carries the
            // sort the user last chose.
            sortBy = savedInstanceState.getString("sortBy");
        }

        mSortByNameButton = (TextView) findViewById(R.id.docs_sort_by_name_button);
        mSortByNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortListing("name");
            }
        });
        mSortByRecentButton = (TextView) findViewById(R.id.docs_sort_by_recent_button);
        mSortByRecentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortListing("recent");
            }
        });
        mSortByTypeButton = (TextView) findViewById(R.id.docs_sort_by_type_button);
        mSortByTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortListing("type");
            }
        });

        mDocsView = (DocumentsView) findViewById(R.id.docs_view);
        mDocsView.setOnItemClickListener(new DocsFileRowOnClickListener());
        mDocsView.setOnItemLongClickListener(new DocsFileRowOnLongClickListener());

        mHidingHeader = findViewById(R.id.hiding_device_sort_header);
        if (mHidingHeader != null) {
            FileListingCommon.setupHidingHeader(this, mHidingHeader, mDocsView.getListView());
        }
        // The adapter must exist before the loader starts, since onLoadFinished calls swapCursor
        // on it.
        setAdapter(sortBy);

        mCloudDeviceToggle = (AmazonToggle) findViewById(R.id.cloud_device_toggle);
        mToggleCloudId = mCloudDeviceToggle.getLeftId();
        mToggleDeviceId = mCloudDeviceToggle.getRightId();
        // Checked before the listener is attached, so the initial selection does not trigger a
        // switch to cloud.
        setSelectedDeviceSource();
        mCloudDeviceToggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == mToggleCloudId) {
                    FluidityMetrics.logSwitchToCloudStart();
                    setSelectedCloudSource();
                }
            }
        });

        boolean successfulSync = FileListingCommon.successfulCloudOrPdocSync();

        // Without a successful sync the spinner is shown and no loader starts;
        // onDocumentListingFetchSuccess starts it later.
        if (successfulSync) {
            Bundle args = new Bundle();
            args.putString("sortBy", sortBy);
            getLoaderManager().initLoader(DOCUMENTS_LOADER_ID, args, this);
        } else {
            mDocsView.showProgressSpinner();
        }

        DocumentsChangeNotifier.getInstance().addListener(this);

        mSimpleOnObjectChangeListener = new ObjectChangeNotifier.SimpleOnObjectChangeListener() {
            @Override
            public void onPinComplete(String objectId) {
                // Notifying the documents URI prompts loaders observing it to requery, so pin and
                // unpin results appear in the list.
                getContentResolver().notifyChange(DocumentsProvider.DOCUMENTS_CONTENT_URI, null);
            }

            @Override
            public void onUnpinComplete(String objectId) {
                getContentResolver().notifyChange(DocumentsProvider.DOCUMENTS_CONTENT_URI, null);
            }
        };
        ObjectChangeNotifier.getInstance().addListener(mSimpleOnObjectChangeListener);

        // Runs last, after the views exist; mCurrentSortBy starts as "name", so restoring any
        // other sort also scrolls to the top.
        setSelectedTab(sortBy);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("sortBy", mCurrentSortBy);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mAdapter != null) {
            mAdapter.releaseContext();
        }

        // Remove the document listing change listener.
        DocumentsChangeNotifier.getInstance().removeListener(this);

        ObjectChangeNotifier.getInstance().removeListener(mSimpleOnObjectChangeListener);
    }

    @Override
    public String getObjectId() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Database.getInstance().putValue("last_tab", "device");
                return null;
            }
        }.execute();
        BackgroundUpdateThread.addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BackgroundUpdateThread.removeListener(this);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Loader<Cursor> loader = null;

        String sortBy = bundle.getString("sortBy");
        // Keeps rows of type file or pdoc that are on the device, or whose download is not idle.
        // For example, a file whose location is "cloud" and whose download_state is "idle" is
        // excluded, while the same file mid-download is included.
        String where = "(type = ? OR type = ?) AND (location = ? OR location = ? OR download_state != ?)";
        String[] whereArgs = {"file", "pdoc", "cloud-device", "device", "idle"};
        // Each branch ends its ordering with object_id asc so rows with equal keys keep a fixed
        // order between loads; an unrecognised sort throws.
        if (sortBy.equals("recent")) {
            loader = new CursorLoader(
                    this,
                    DocumentsProvider.DOCUMENTS_CONTENT_URI,
                    DocumentsRow.COLUMNS,
                    where,
                    whereArgs,
                    "last_touched desc, object_id asc");
        } else if (sortBy.equals("name") || sortBy.equals("folder")) {
            loader = new CursorLoader(
                    this,
                    DocumentsProvider.DOCUMENTS_CONTENT_URI,
                    DocumentsRow.COLUMNS,
                    where,
                    whereArgs,
                    "sortable_name COLLATE LOCALIZED asc, object_id asc");
        } else if (sortBy.equals("type")) {
            loader = new CursorLoader(
                    this,
                    DocumentsProvider.DOCUMENTS_CONTENT_URI,
                    DocumentsRow.COLUMNS,
                    where,
                    whereArgs,
                    "extension asc, sortable_name COLLATE LOCALIZED asc, object_id asc");
        } else {
            throw new RuntimeException("onCreateLoader received unknown sortBy: " + sortBy);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Also ends the app-start and switch-to-device timings, and enables the focus-based
        // logging below.
        mAdapter.swapCursor(cursor);
        FluidityMetrics.logAppStartFinish();
        FluidityMetrics.logSwitchToDeviceEnd();
        alreadyLoaded = true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        mAdapter.swapCursor(null);
    }

    // Documents listing change methods
    @Override
    public void onDocumentListingFetchStart(Date timestamp) {
    }

    @Override
    public void onDocumentListingFetchSuccess(Date timestamp) {
        final Bundle args = new Bundle();
        args.putString("sortBy", mCurrentSortBy);
        // Creates the loader that onCreate deferred when there was no sync; if a loader with this
        // id already exists, initLoader reuses it and ignores these args.
        getLoaderManager().initLoader(DOCUMENTS_LOADER_ID, args, this);
    }

    @Override
    public void onDocumentListingFetchFail(Date timestamp, Exception e) {
        log.error("Error getting docs listing", e);
    }

    @Override
    public void onDocumentListingFetchComplete(Date timestamp) {
        // Hides the spinner shown in onCreate when no sync had succeeded yet.
        mDocsView.hideProgressSpinner();
    }

    @Override
    public void onDocumentListingFetchCancel(Date timestamp) {
    }

    /**
     * Update metrics when user sorts
     */
    private void recordSortMetric(String sortBy) {
        // A single entry maps the chosen sort to a count of 1 under the DocumentsListing /
        // DeviceDocsSorted metric.
        HashMap<String, Integer> map = new HashMap<String, Integer>(1);
        map.put(sortBy, 1);
        DetMetrics metrics = new DetMetrics(this);
        metrics.incrementMetricCount("DocumentsListing", "DeviceDocsSorted", map);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (alreadyLoaded && hasFocus) {
            FluidityMetrics.logAppStartFinish();
        }
    }

    @Override
    protected void onOpen(CloudDriveFile document) {
        // Only in recent order is the list scrolled back to its top when a document is opened.
        if (mCurrentSortBy.equals("recent")) {
            mDocsView.scrollToTop();
        }
    }
}
