/*
 * Lists the contents of one cloud folder and lets the user go back or switch to the device
 * listing. newIntent supplies the folder's id and display name as extras. onCreate wires the views
 * and starts a cursor loader scoped to that folder, and onLoadFinished swaps each loaded cursor
 * into the adapter. Listeners for document-listing and pin changes are registered in onCreate and
 * removed in onDestroy, while the background update listener is attached only between onResume and
 * onPause. Pin and unpin completions notify the documents content URI, so anything observing that
 * URI can reload.
 */
package com.amazon.zico.activity;

import android.amazon.widget.AmazonToggle;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.client.simple.CloudDriveFolder;
import com.amazon.clouddrive.client.simple.DocumentsChangeNotifier;
import com.amazon.clouddrive.client.simple.ObjectChangeNotifier;
import com.amazon.clouddrive.localstorage.Database;
import com.amazon.clouddrive.localstorage.DocumentsRow;
import com.amazon.zico.R;
import com.amazon.zico.cursorloader.FolderCursorLoader;
import com.amazon.zico.metrics.FluidityMetrics;
import com.amazon.zico.provider.DocumentsProvider;
import com.amazon.zico.task.BackgroundUpdateThread;
import com.amazon.zico.view.DocumentsView;
import com.amazon.zico.viewadapter.DocumentsViewAdapter;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudFoldersActivity extends FileListingCommonActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, DocumentsChangeNotifier.OnDocumentListingChange {

    private static final String TAG = CloudFoldersActivity.class.getSimpleName();
    private static final Logger log = LoggerFactory.getLogger(CloudFoldersActivity.class);

    /**
     * Intent extra keys; KEY_PARENT_OBJECT_ID is also reused as the loader argument key for the
     * parent folder.
     */
    private final static String KEY_NAME = "name";
    private final static String KEY_PARENT_OBJECT_ID = "parentObjectId";

    private final static int DOCUMENTS_LOADER_ID = 0;

    /**
     * Object id of the folder being listed, read from the launch intent in onCreate and passed to
     * the loader as the parent.
     */
    private String mParentObjectId;

    // keys used in the loader arguments
    private final String KEY_SORT_BY = "sortBy";
    /**
     * The only sort value onCreateLoader accepts; any other value makes it return null.
     */
    private final String SORT_FOLDER = "folder";

    /**
     * Cloud/device switch; onCreate treats its left button as cloud and its right button as
     * device.
     */
    private AmazonToggle mCloudDeviceToggle;
    private int mToggleCloudId;
    private int mToggleDeviceId;

    private TextView mLocation;

    private View mHeaderBackArrow;
    private View mHeaderNameAndArrow;

    private ObjectChangeNotifier.SimpleOnObjectChangeListener mSimpleOnObjectChangeListener;

    private DocumentsView mDocsView = null;
    private DocumentsViewAdapter mAdapter = null;

    /**
     * Called in onCreate before the change listener is attached, so this initial check does not
     * trigger a switch.
     */
    private void setSelectedCloudSource() {
        mCloudDeviceToggle.check(mToggleCloudId);
        mDocsView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces this screen with the device listing: the zero transition animations make the swap
     * look in place, and finish keeps this folder off the back stack.
     */
    private void setSelectedDeviceSource() {
        Intent intent = new Intent(this, DeviceDocumentsActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The folder's object id becomes the loader's parent filter and its name becomes the location
     * label.
     */
    public static Intent newIntent(Context context, CloudDriveFolder folder) {
        Intent intent = new Intent(context, CloudFoldersActivity.class);
        intent.putExtra(KEY_PARENT_OBJECT_ID, folder.getObjectId());
        intent.putExtra(KEY_NAME, folder.getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud_folders);

        mHeaderBackArrow = findViewById(R.id.docs_library_back_arrow);
        // The back arrow is always shown here, because this screen sits one level below another
        // listing.
        mHeaderBackArrow.setVisibility(View.VISIBLE);

        mHeaderNameAndArrow = findViewById(R.id.docs_library_name_and_arrow);
        // Tapping the header name or arrow finishes this activity, which returns to the screen
        // that launched it.
        mHeaderNameAndArrow.setOnClickListener(new OnClickDocsName());

        Intent intent = getIntent();
        mParentObjectId = intent.getStringExtra(KEY_PARENT_OBJECT_ID);
        String name = intent.getStringExtra(KEY_NAME);

        // The adapter starts with no cursor and gets one only when the loader delivers in
        // onLoadFinished.
        mAdapter = new DocumentsViewAdapter(this, null);
        mDocsView = (DocumentsView) findViewById(R.id.docs_view);
        mDocsView.setOnItemClickListener(new DocsFileRowOnClickListener());
        mDocsView.setOnItemLongClickListener(new DocsFileRowOnLongClickListener());
        mDocsView.setAdapter(mAdapter);

        mCloudDeviceToggle = (AmazonToggle) findViewById(R.id.cloud_device_toggle);
        mToggleCloudId = mCloudDeviceToggle.getLeftId();
        mToggleDeviceId = mCloudDeviceToggle.getRightId();
        // Checking the cloud side must happen before the listener below is set; otherwise the
        // initial check would reach the listener.
        setSelectedCloudSource();
        mCloudDeviceToggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only the device side reacts, because this activity already shows cloud content.
                if (i == mToggleDeviceId) {
                    FluidityMetrics.logSwitchToDeviceStart();
                    setSelectedDeviceSource();
                }
            }
        });

        mLocation = (TextView) findViewById(R.id.cloud_folder_location);
        mLocation.setText(name);

        // The sort key chooses the folder branch in onCreateLoader, and the parent id limits rows
        // to this folder.
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString(KEY_SORT_BY, SORT_FOLDER);
        loaderArgs.putString(KEY_PARENT_OBJECT_ID, mParentObjectId);
        getLoaderManager().initLoader(DOCUMENTS_LOADER_ID, loaderArgs, this);

        DocumentsChangeNotifier.getInstance().addListener(this);

        mSimpleOnObjectChangeListener = new ObjectChangeNotifier.SimpleOnObjectChangeListener() {
            @Override
            public void onPinComplete(String objectId) {
                // Broadcasting a change on the documents URI lets observers of that URI reload, so
                // pin state refreshes without restarting the loader.
                getContentResolver().notifyChange(DocumentsProvider.DOCUMENTS_CONTENT_URI, null);
            }

            @Override
            public void onUnpinComplete(String objectId) {
                getContentResolver().notifyChange(DocumentsProvider.DOCUMENTS_CONTENT_URI, null);
            }
        };
        ObjectChangeNotifier.getInstance().addListener(mSimpleOnObjectChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mAdapter stays null only if onCreate failed before creating it.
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

    private class OnClickDocsName implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Remembers cloud as the last tab; the write runs on an AsyncTask worker thread to
                // keep database work off the UI thread.
                Database.getInstance().putValue("last_tab", "cloud");
                return null;
            }
        }.execute();
        // Paired with the removal in onPause, so background updates are delivered only while the
        // screen is in the foreground.
        BackgroundUpdateThread.addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BackgroundUpdateThread.removeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        FolderCursorLoader loader = null;

        // Expects a bundle that carries the sort key; a missing bundle or key throws
        // NullPointerException here.
        if (bundle.getString(KEY_SORT_BY).equals(SORT_FOLDER)) {
            String parent = bundle.getString(KEY_PARENT_OBJECT_ID);
            // Rows are ordered by folder_sort_key, then name, with object_id as the final
            // tie-breaker so rows with equal names keep a fixed order.
            loader = new FolderCursorLoader(this,
                    DocumentsProvider.DOCUMENTS_CONTENT_URI,
                    DocumentsRow.COLUMNS,
                    parent,
                    "folder_sort_key asc, sortable_name asc, object_id asc");
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Dropping the cursor lets the loader close it without the adapter still reading from it.
        mAdapter.swapCursor(null);
    }

    // Document listing change methods
    @Override
    public void onDocumentListingFetchStart(Date timestamp) {
    }

    @Override
    public void onDocumentListingFetchSuccess(Date timestamp) {
        Bundle args = new Bundle();
        args.putString(KEY_SORT_BY, SORT_FOLDER);
        // initLoader reuses the loader already created in onCreate while it exists, so this bundle
        // is read only when no loader with this id is present.
        getLoaderManager().initLoader(DOCUMENTS_LOADER_ID, args, this);
    }

    @Override
    public void onDocumentListingFetchFail(Date timestamp, Exception e) {
    }

    @Override
    public void onDocumentListingFetchComplete(Date timestamp) {
        // The spinner is hidden whenever a fetch completes, whichever of the success or fail
        // callbacks ran before.
        mDocsView.hideProgressSpinner();
    }

    @Override
    public void onDocumentListingFetchCancel(Date timestamp) {
    }

    @Override
    protected void onOpen(CloudDriveFile document) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Marks the app start as finished every time the window gains focus.
            FluidityMetrics.logAppStartFinish();
        }
    }
}
