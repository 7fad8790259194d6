/*
 * Fills the rows of the documents list from a cursor and keeps visible rows current as downloads,
 * removals and error flags change. bindView creates a new DocumentTag for each row and keeps the
 * adapter data of the view's previous tag. It then sets the text, icon, badge and progress through
 * the tag's layout adapter and finally hands the view to the library view. The event callbacks are
 * registered by init and removed by pause. They move their work to the main thread, find the
 * visible row by object id and update it. When a document no longer belongs in the current
 * listing, the content URI is notified so the list requeries.
 */
package com.amazon.zico.viewadapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.clouddrive.client.simple.CloudDriveFolder;
import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.clouddrive.task.DeleteLocalDocumentThread;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.SortableName;
import com.amazon.zico.DocumentErrorFlagUpdateListener;
import com.amazon.zico.ZicoEventDispatcher;
import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.event.DocumentRemoveEvent;
import com.amazon.zico.event.DownloadStateChangeEvent;
import com.amazon.zico.legacy.R;
import com.amazon.zico.manager.DocsDownloadManager;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentBadge;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.DocumentTag;
import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.model.DownloadState;
import com.amazon.zico.model.Icon;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.provider.DocumentsProvider;
import com.amazon.zico.service.AsyncViewUpdateManager;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.ThreadUtil;
import com.amazon.zico.view.DocumentsView;
import com.amazon.zico.view.LibraryView;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.slf4j.Logger;

public class DocumentsViewAdapterHelper implements DeleteLocalDocumentThread.DocumentRemoveEventListener,
        DocumentErrorFlagUpdateListener, DocsDownloadManager.DownloadProgressListener,
        DocsDownloadManager.DownloadStateStateListener {

    private static final Logger LOG = LogUtil.getLogger(DocumentsViewAdapterHelper.class);

    private final AbstractActivity activity;
    private final LibraryView libraryView;
    private final LayoutInflater inflater;
    /**
     * Prepares peek text off the main thread and applies it on the main thread; one manager
     * belongs to each helper.
     */
    private final AsyncViewUpdateManager asyncViewUpdateManager = new AsyncViewUpdateManager();

    /**
     * True when the list shows cloud contents. It decides which locations belong in the listing
     * and whether a local copy gets the OnDevice badge.
     */
    private boolean isCloudView;
    /**
     * Tracks whether this helper is currently registered with the dispatcher. It lets repeated
     * init or pause calls do nothing, and each method toggles it only after its four add or remove
     * calls.
     */
    private boolean registeredListeners;

    @Inject
    public DocumentsViewAdapterHelper(AbstractActivity activity, LibraryView libraryView) {
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(libraryView);
        this.activity = activity;
        this.libraryView = libraryView;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * The whole bind is wrapped in a catch, so one bad row is logged instead of breaking the list;
     * a failure partway through leaves the view partly bound.
     */
    public void bindView(View view, Context context, Cursor cursor) {
        try {
            DocumentsRow documentRow = new DocumentsRow(cursor);
            DocsListingObject doc = documentRow.createDocsListingObject();
            Resources res = context.getResources();
            DocumentTag oldTag = (DocumentTag) view.getTag();
            DocumentTag tag = new DocumentTag(documentRow.createDocsListingObject(), documentRow.location, documentRow.getError());
            // The tag is injected through the activity before its layout adapter is used below.
            activity.inject(tag);

            // carry over adapter data stored by the previous tag of this view
            if (oldTag != null) {
                tag.getItemAdapterData().putAll(oldTag.getItemAdapterData());
            }
            tag.getLayoutAdapter().attachToView(context, view, tag.getItemAdapterData());
            view.setTag(tag);

            String displayName = doc.getDisplayName();
            tag.getLayoutAdapter().setPrimaryText(displayName);

            // A missing author still sets the secondary text, to the empty string.
            String author = documentRow.author == null ? "" : documentRow.author;
            tag.getLayoutAdapter().setSecondaryText(author);

            if (tag.getLayoutAdapter().isPeekModeSupported()) {
                setupPeekText(view, documentRow);
            }

            if (documentRow.readProgress > 0) {
                tag.getLayoutAdapter().setReadingProgress(String.format(res.getString(R.string.read_progress),
                        documentRow.readProgress));
            }

            Icon icon = Icon.fromSourceAndMimeType(documentRow.source, documentRow.mimeType);
            tag.getLayoutAdapter().setIcon(icon);
            // The new marker shows only when the row is new and not overridden.
            tag.getLayoutAdapter().setNewVisibility(documentRow.isNew && !documentRow.notNewOverride);

            DocumentBadge badge = null;
            boolean isFolder = doc instanceof CloudDriveFolder;

            // check to see if we are running to show errors or a download in
            // progress
            if (!isFolder) {
                DocsDownloadManager service = LegacyZicoApplication.getDownloadManager();
                if (isCloudView && documentRow.isDevice()) {
                    badge = DocumentBadge.OnDevice;
                } else if (documentRow.hasError()) {
                    badge = DocumentBadge.Error;
                } else {
                    DownloadState dlState = service.getDownloadState(documentRow.objectId);
                    if (dlState != DownloadState.IDLE) {
                        badge = DocumentBadge.Cancel;
                    }
                }
            }
            // A null badge reaches setBadge as an absent Optional with no click listener.
            setDynamicBadge(view, badge);

            DocsDownloadManager service = LegacyZicoApplication.getDownloadManager();
            // set up download progress
            DownloadState dlState = service.getDownloadState(documentRow.objectId);
            if (dlState == DownloadState.PENDING) {
                setDownloadProgress(view, 0);
            } else if (dlState == DownloadState.RUNNING || dlState == DownloadState.PAUSED) {
                setDownloadProgress(view, service.getProgress(documentRow.objectId));
            } else {
                tag.getLayoutAdapter().removeDownloadProgressBar();
            }

            if (isFolder) {
                String desc = res.getString(R.string.cd_folder, displayName);
                tag.getLayoutAdapter().setContentDescription(desc);
            }
            // The library view is told only after the tag and all contents have been set.
            libraryView.onBindItem(view);
        } catch (Exception e) {
            LOG.error("Exception in bindView", e);
        }
    }

    public View inflateChildView(ViewGroup parent) {
        return inflater.inflate(R.layout.documents_list_row, parent, false);
    }

    /**
     * A device listing keeps documents whose location is not cloud-only, and a cloud listing keeps
     * documents that are not device-only. For example, in the device view a document that is now
     * cloud-only fails the test, so the provider is notified and the requery drops the row. A null
     * location also leads to the notify branch.
     */
    void updateDocumentLocation(String docId, DocumentLocation newLocation, DocumentBadge icon) {
        if (newLocation != null
                && (!isCloudView && !newLocation.isCloudOnly() || isCloudView && !newLocation
                        .isDeviceOnly())) {
            View child = libraryView.findItem(docId);
            // A row that is not currently on screen is skipped; its next bind reads the new state
            // from the cursor.
            if (child != null) {
                DocumentTag tag = (DocumentTag) child.getTag();
                if (tag != null && tag instanceof DocumentTag) {
                    tag.setLocation(newLocation);
                    updateBadgeIcon(docId, icon);
                }
            }
        } else {
            // document is no longer on this listing, or more data has become available
            // notify content provider (and therefore the listeners). This also causes the loader to
            // requery and get fresh data and rebind.
            activity.getContentResolver().notifyChange(DocumentsProvider.DOCUMENTS_CONTENT_URI,
                    null);
        }
    }

    /**
     * Hides the new marker for cloud-only documents and then replaces the badge. The tag's
     * location must be non-null.
     */
    void updateBadgeIcon(String docId, DocumentBadge icon) {
        View child = libraryView.findItem(docId);
        if (child != null) {
            DocumentTag tag = (DocumentTag) child.getTag();
            if (tag != null && tag instanceof DocumentTag) {
                if (tag.getLocation().isCloudOnly()) {
                    tag.getLayoutAdapter().setNewVisibility(false);
                }
                setDynamicBadge(child, icon);
            }
        }
    }

    /**
     * Does nothing when no visible row has this object id.
     */
    void setDownloadProgress(String objectId, int progress) {
        View view = libraryView.findItem(objectId);
        if (view != null) {
            setDownloadProgress(view, progress);
        }
    }

    /**
     * The static overload takes the view directly and is used by bindView during binding.
     */
    static void setDownloadProgress(View view, int progress) {
        DocumentTag tag = (DocumentTag) view.getTag();
        if ((tag != null) && (tag instanceof DocumentTag)) {
            tag.getLayoutAdapter().setDownloadProgress(progress);
        }
    }

    /**
     * Requires the view's tag to hold a listing object, and returns early while the application
     * instance is null. Only the Cancel badge gets a click listener; every other badge, including
     * null, is set with a null listener.
     */
    public static void setDynamicBadge(View view, DocumentBadge icon) {
        Context context = LegacyZicoApplication.getInstance();
        if (context == null) {
            LOG.warn("Null application context, skipping setDynamicBadge({})", icon);
            return;
        }
        DocumentTag tag = (DocumentTag) view.getTag();
        // The id is captured when the badge is set, so a click cancels the download of the
        // document bound at that moment.
        final String objectId = tag.getDocsListingObject().getObjectId();
        View.OnClickListener listener = null;
        if (icon == DocumentBadge.Cancel) {
            // item is downloading or pending; a click on the badge cancels the download.
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LegacyZicoApplication.getDownloadManager().cancelDownload(objectId);
                }
            };
        }

        tag.getLayoutAdapter().setBadge(Optional.fromNullable(icon), listener);
    }

    @Override
    public void onDocumentRemoved(final DocumentRemoveEvent e) {
        ThreadUtil.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                updateDocumentLocation(e.getObjectId(), e.getNewLocation(), null);
            }
        });
    }

    /**
     * Callback to update the error flag of an individual document in the documents list.
     */
    @Override
    public void onObjectErrorFlagChanged(final String objectId, final DocumentsError error) {
        // A change back to DocumentsError.None does not remove the Error badge here; only a new
        // error sets it.
        ThreadUtil.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // update the error view for the document
                if (error != DocumentsError.None) {
                    updateBadgeIcon(objectId, DocumentBadge.Error);
                }
            }
        });
    }

    @Override
    public void onDownloadProgressChanged(final String objectId, final int progress) {
        // The progress change arrives off the main thread and is posted to the main thread before
        // the view is touched.
        ThreadUtil.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                setDownloadProgress(objectId, progress);
            }
        });
    }

    @Override
    public void onDownloadStateChanged(final DownloadStateChangeEvent info) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            DocumentLocation location;
            DocumentBadge icon;

            @Override
            protected Void doInBackground(Void... params) {
                location = DatabaseImpl.getInstance().getDocumentLocation(info.getObjectId());
                if (info.getState() == DownloadState.IDLE) {
                    if (location != null && !location.isDevice()) {
                        if (info.hasError()) {
                            // update the error view for the document.
                            icon = DocumentBadge.Error;
                        }
                    } else {
                        icon = isCloudView ? DocumentBadge.OnDevice : null;
                    }
                } else if (info.getState() == DownloadState.PAUSED) {
                    icon = DocumentBadge.Cancel;
                } else {
                    icon = DocumentBadge.Cancel;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                updateDocumentLocation(info.getObjectId(), location, icon);
            }
        };
        // The thread pool executor lets these lookups run in parallel with other tasks instead of
        // queuing them one after another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Registers all four listeners once; further calls do nothing until pause runs.
     */
    public void init() {
        if (!registeredListeners) {
            LOG.trace("Registering LibraryView listeners");
            ZicoEventDispatcher eventDispatcher = ZicoEventDispatcher.getInstance();
            eventDispatcher.addDownloadStateListener(this);
            eventDispatcher.addDownloadProgressListener(this);
            eventDispatcher.addDocumentRemoveEventListener(this);
            eventDispatcher.addDocumentErrorFlagUpdateListener(this);
            registeredListeners = !registeredListeners;
        }
    }

    /**
     * Removes the same four listeners that init added, and only if they are registered.
     */
    public void pause() {
        if (registeredListeners) {
            LOG.trace("Unregistering LibraryView listeners");
            ZicoEventDispatcher eventDispatcher = ZicoEventDispatcher.getInstance();
            eventDispatcher.removeDownloadStateListener(this);
            eventDispatcher.removeDownloadProgressListener(this);
            eventDispatcher.removeDocumentRemoveEventListener(this);
            eventDispatcher.removeDocumentErrorFlagUpdateListener(this);
            registeredListeners = !registeredListeners;
        }
    }

    public void setCloudView(boolean isCloudView) {
        this.isCloudView = isCloudView;
    }

    public boolean isCloudView() {
        return isCloudView;
    }

    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    public int getPositionForSection(int section) {
        // Casts the injected library view to DocumentsView; any other LibraryView makes this throw
        // ClassCastException.
        return ((DocumentsView) libraryView).getPositionForSection(section);
    }

    public int getSectionForPosition(int position) {
        return ((DocumentsView) libraryView).getSectionForPosition(position);
    }

    /**
     * The callback computes the text in the background from the CMS server and the captured row.
     * It reads the view's tag when the update is applied, not when it is scheduled.
     */
    void setupPeekText(final View view, final DocumentsRow doc) {

        final AsyncViewUpdateManager.UpdateItem item = new AsyncViewUpdateManager.UpdateItem(view,
                new AsyncViewUpdateManager.UpdateCallback() {
                    String peekText = "";

                    @Override
                    public void prepareDataInBackgroundThread(CMSServer server) {
                        ThreadUtil.checkBackgroundThread();
                        peekText = preparePeekSecondaryText(view.getContext(), server, doc);
                    }

                    @Override
                    public void updateViewInMainThread() {
                        ThreadUtil.checkMainThread();
                        DocumentTag tag = (DocumentTag) view.getTag();
                        tag.getLayoutAdapter().setSecondaryPeekText(peekText);
                    }
                });

        asyncViewUpdateManager.scheduleAsyncUpdate(item);
    }

    /**
     * Builds a first line of date and size and, when the document is in collections, a second line
     * with up to two collection names and a count of the rest. A lastTouched of 0 gives no date,
     * and a size of 0 or less gives no size text.
     */
    private String preparePeekSecondaryText(Context context, CMSServer cmsServer, DocumentsRow doc) {

        ThreadUtil.checkBackgroundThread();

        // date
        String dateString = "";
        // lastTouched is turned into a Date as milliseconds and formatted in the short style of
        // the configuration locale.
        if (doc.lastTouched != 0) {
            Locale locale = context.getResources().getConfiguration().locale;
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
            dateString = dateFormat.format(new Date(doc.lastTouched));
        }

        String dateSep = TextUtils.isEmpty(dateString) ? "" : ", ";

        // size
        long size;
        // Documents produced by the reader app take their size from the CMS adapter rather than
        // from the row.
        if (doc.source.isProducedByReaderApp()) {
            size = LegacyCmsAdapter.getFileSizeForReaderDoc(doc.objectId);
        } else {
            size = doc.size;
        }
        String sizeString = "";
        // Integer division: 1024 gives "1024 B", 1536 gives "1 kB", and 3,500,000 gives "3 MB".
        if (size > 0 && size <= 1024) {
            sizeString = Long.toString(size) + " B";
        } else if (size > 1024 && size <= (1024 * 1024)) {
            sizeString = Long.toString(size / 1024) + " kB";
        } else if (size > (1024 * 1024)) {
            sizeString = Long.toString(size / (1024 * 1024)) + " MB";
        }

        // collections
        List<SortableName> collectionNames =
                LegacyCmsAdapter.getDocumentCollectionNames(cmsServer, doc.objectId, doc.source);

        String secondaryText;
        if (collectionNames.isEmpty()) {
            secondaryText = dateString + dateSep + sizeString;
        } else {
            // With five collections A to E, the text is "A, B", followed by ", " and the plus_more
            // string formatted with "3".
            final int maxCollectionsToShow = 2;
            int nCollectionsToShow = Math.min(maxCollectionsToShow, collectionNames.size());
            String collections = "";
            for (int i = 0; i < nCollectionsToShow; i++) {
                SortableName collectionName = collectionNames.get(i);
                collections += (collections.isEmpty() ? "" : ", ") + collectionName.getDisplayValue();
            }

            if (collectionNames.size() > maxCollectionsToShow) {
                collections += ", "
                        + context.getString(R.string.plus_more, "" + (collectionNames.size() - maxCollectionsToShow));
            }

            // The platform line separator puts the collections on a second line under the date and
            // size.
            String lineSep = System.getProperty("line.separator");
            secondaryText = dateString + dateSep + sizeString + lineSep + collections;
        }
        return secondaryText;
    }

}
