/*
 * Abstract base activity for document-listing screens that carries out per-document actions
 * (favorite, collection, delete, download, upload, email, print), opens documents on click, and
 * builds a long-press popup menu. Slow work such as database lookups, CMS queries and file
 * deletion runs on the AsyncTask thread pool. The results come back to the main thread, which then
 * shows a dialog, menu or activity. The listing state lives in the process-wide LibraryState
 * singleton and is shared by every instance. Popup receivers, open dialogs, the current popup menu
 * and an app-change listener are tracked per instance and released in onPause and onStop.
 * Subclasses supply the abstract hooks that decide when menus are allowed, what happens after an
 * open, how bulk selection ends and how adapters react to a locale change.
 */
package com.amazon.zico.activity;

import amazon.widget.PopupMenu;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.amazon.clouddrive.client.simple.AppChangeNotifier;
import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.client.simple.CloudDriveFolder;
import com.amazon.clouddrive.client.simple.CloudDriveObject;
import com.amazon.clouddrive.cms.AbstractCmsCallback;
import com.amazon.clouddrive.cms.CmsConsumer;
import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.clouddrive.task.ExceptionTask;
import com.amazon.device.print.DocumentInfo;
import com.amazon.device.print.PageInfo;
import com.amazon.device.print.PrintContext;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.consumer.ContentException;
import com.amazon.zico.action.UploadAction;
import com.amazon.zico.activity.common.DeleteFileCommon;
import com.amazon.zico.activity.common.DeleteFileCommon.DeleteObjectInfo;
import com.amazon.zico.activity.common.FileListingCommon;
import com.amazon.zico.adapter.DocumentActionAdapter;
import com.amazon.zico.adapter.LibraryActionAdapter;
import com.amazon.zico.adapter.TabActionAdapter;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.dialog.DialogWatchDog;
import com.amazon.zico.event.DocumentClickEvent;
import com.amazon.zico.factory.IntentFactory;
import com.amazon.zico.legacy.R;
import com.amazon.zico.manager.DemoModeManager;
import com.amazon.zico.manager.DocsDownloadManager;
import com.amazon.zico.metrics.FluidityMetrics;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.DocumentTag;
import com.amazon.zico.model.DownloadState;
import com.amazon.zico.model.LibraryState;
import com.amazon.zico.model.Sort;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.provider.DocumentContentProvider;
import com.amazon.zico.util.FileUtil;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MetricsUtil;
import com.amazon.zico.util.MiscUtil;
import com.amazon.zico.util.OpenFileUtil;
import com.amazon.zico.util.ThreadUtil;
import com.amazon.zico.viewadapter.KindleDocItem;
import com.amazon.zico.viewadapter.LocalFileViewAdapter;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * DialogWatchDog is implemented so that dialogs report being shown and dismissed into
 * activeDialogs, which onPause then dismisses in bulk.
 */
public abstract class FileListingCommonActivity extends KillableActivity implements DocumentActionAdapter, LibraryActionAdapter, TabActionAdapter, DialogWatchDog
{
  private static final Logger LOG = LogUtil.getLogger(FileListingCommonActivity.class);

  // Receivers registered by popup menus, kept so they can be unregistered when the activity is stopped.
  private Set<BroadcastReceiver> registeredPopupReceivers = new HashSet<BroadcastReceiver>();

  protected boolean dbPrimed = false;

  /**
   * Every email intent is pinned to this package, both the availability probe in isEmailConfigured
   * and the launch in emailDocs, so only that app can receive them.
   */
  private static final String EMAIL_PACKAGE="com.android.email";

  /**
   * This is static, so one deque is shared by all listing activities and outlives any single
   * instance.
   */
  protected static final Deque<LibraryState> backButtonStatesStack = new ArrayDeque<LibraryState>();

  /**
   * Consulted only when building the long-press menu, where demo mode hides the Print item.
   */
  @Inject
  DemoModeManager demoManager;

  @Override
  public void addToFavorites(DocsListingObject docsListingObject) {
    // A new CMS adapter is created from the application on each call.
    LegacyZicoApplication.from(this).createCmsAdapter().addToFavorites(docsListingObject, true);
  }

  @Override
  public void addToCollection(DocsListingObject docsListingObject)
  {
    LOG.trace("addToCollection: docsListingObject={}", docsListingObject.getDisplayName());
    AddToCollectionDialog.showDialog(this, docsListingObject, this);
  }

  @Override
  public void cancelDownload(DocsListingObject docsListingObject) {
    // Downloads are keyed by object id, the same key used by startDownload and getDownloadState.
    downloadManager.cancelDownload(docsListingObject.getObjectId());
  }

  @Override
  public void deleteDocs(final Iterable<? extends DocsListingObject> docsListingObjects)
  {
    // The database lookup for each selected document runs off the main thread, and the dialog is
    // shown in onPostExecute on the main thread. The Iterable is walked on the background thread.
    new AsyncTask<Void, Void, List<DeleteObjectInfo>>()
    {
      @Override
      protected List<DeleteObjectInfo> doInBackground(Void... nothing)
      {
        List<DeleteObjectInfo> objectsToDelete = new ArrayList<>();
        for (DocsListingObject docsListingObject : docsListingObjects)
        {
          String objectId = docsListingObject.getObjectId();
          // The location comes from the stored database row rather than from the view tag, so the
          // dialog sees what is persisted.
          DocumentsRow row = DatabaseImpl.getInstance().getDocument(objectId);
          objectsToDelete.add(new DeleteObjectInfo(docsListingObject, row.location));
        }
        return objectsToDelete;
      }

      @Override
      protected void onPostExecute(final List<DeleteObjectInfo> objectsToDelete)
      {
        // The true flag and the Runnable make the dialog end bulk-select mode; the single-document
        // path in onDeleteDocument passes false and null instead.
        DeleteFileDialog.showDeleteDialog(FileListingCommonActivity.this, objectsToDelete, getState().location, true, new Runnable()
        {
          @Override
          public void run()
          {
            exitBulkSelectMode();
          }
        });
        // The metric is incremented as soon as the dialog is shown, so it counts the documents
        // offered for deletion whatever the user then chooses.
        MetricsUtil.incrementMetricCount("BulkSelectDelete", objectsToDelete.size());
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void downloadDoc(final DocsListingObject object) {
    // The carousel task is queued right after the download request and runs on its own, without
    // waiting for the download to finish; it passes isAccessed as false.
    downloadManager.startDownload(object.getObjectId(), true);
    new AddToCarouselTask(object.getObjectId(), getApplicationContext(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void uploadDoc(final DocsListingObject object) {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        // The single object is wrapped in a list because executeFor takes a collection; the call
        // runs off the main thread.
        uploadAction.executeFor(Arrays.asList(object));
        return null;
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void emailDocs(final Iterable<? extends DocsListingObject> docsListingObjects)
  {
    Preconditions.checkNotNull(docsListingObjects);
    if(LOG.isDebugEnabled()) {
      // The copy is made only when debug logging is on, and it uses its own iterator, so the
      // iterator taken below still starts at the first element.
      ImmutableList<DocsListingObject> objects = ImmutableList.copyOf(docsListingObjects);
      if(objects.size() == 1) {
        LOG.debug("emailDoc: name={}", objects.get(objects.size() - 1).getDisplayName());
      } else {
        LOG.debug("emailDoc: count {}", objects.size());
      }
    }
    // An empty Iterable launches no task and records no metric. The iterator is created here but
    // consumed on the background thread.
    final Iterator<? extends DocsListingObject> iterator = docsListingObjects.iterator();
    if (iterator.hasNext()){
      new AsyncTask<Void, Void, Integer>()
      {
        @Override
        protected Integer doInBackground(Void... nothing)
        {
          int nEmailed = 0;
          try
          {
            Intent intent;
            // If no email activity resolves, the email app is opened with ACTION_MAIN and nothing
            // is attached, so the count stays 0.
            if (isEmailConfigured())
            {
              ArrayList<Uri> uris = new ArrayList<>();
              while (iterator.hasNext()){
                DocsListingObject object = iterator.next();
                // Folders are skipped. For example, 3 selected items including 1 folder give 2
                // URIs, an ACTION_SEND_MULTIPLE intent, and a count of 2.
                if (object instanceof CloudDriveFolder) {
                  LOG.warn("Attempt to send cloud drive folder as an attachment: {} !", object.getDisplayName());
                  continue;
                }
                Uri uri = DocumentContentProvider.idToUri(object.getObjectId());
                uris.add(uri);
              }
              // If every item was a folder, nothing is launched and 0 is reported.
              if (uris.isEmpty()){
                return nEmailed;
              }
              // A single attachment goes out as ACTION_SEND with one Uri extra. Several
              // attachments go out as ACTION_SEND_MULTIPLE with an ArrayList extra. In both cases
              // the data is set to the first Uri.
              if (uris.size() == 1) {
                Uri uri = uris.get(0);
                intent = new Intent(Intent.ACTION_SEND);
                intent.setDataAndType(uri, "application/octet-stream");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
              } else {
                intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setDataAndType(uris.get(0), "application/octet-stream");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
              }
              MetricsUtil.incrementMetricCount("EmailAttempt");
              nEmailed = uris.size();
            }
            else
            {
              intent = new Intent(Intent.ACTION_MAIN);
            }
            intent.setPackage(EMAIL_PACKAGE);
            // FLAG_ACTIVITY_NEW_TASK starts the email app in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
          }
          catch (Exception ex)
          {
            // Any failure, including no activity found for the intent, is logged here instead of
            // reaching the thread pool.
            LOG.error("Exception in emailDocs", ex);
          }
          return nEmailed;
        }

        @Override
        protected void onPostExecute(Integer nEmailed)
        {
          // This runs on the main thread with the count returned by doInBackground.
          MetricsUtil.incrementMetricCount("BulkSelectEmail", nEmailed);
        }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  @Override
  public void printDoc(final DocsListingObject docsListingObject) {
    Preconditions.checkNotNull(docsListingObject);
    // getLocalPath returns null for unrecognised types, and FileUtil.canPrint decides whether the
    // path is usable. A printable path goes to the private String overload.
    String localPath = getLocalPath(docsListingObject);
    if (FileUtil.canPrint(localPath)) {
      printDoc(localPath);
    } else {
      LOG.warn("Can't print: objectId={}, localPath={}", docsListingObject.getObjectId(), localPath);
    }
  }

  /**
   * A generation counter for long presses. Each showContextMenu call increments it, and the
   * background callback compares it with the value it captured, so only the newest press shows a
   * menu. For example, press A captures 1 and press B makes it 2; when A's CMS callback arrives it
   * sees 1 ≠ 2 and skips.
   */
  private int currentPopupMenuVersionRequest;

  @Override
  public void showContextMenu(final View view, int position) {
    LOG.trace("showContextMenu: position={}", position);
    // The counter is incremented before the allowed check, so even a rejected press cancels any
    // earlier press still pending.
    currentPopupMenuVersionRequest++;

    if (!isContextMenuAllowed()) {
      return;
    }

    Object tag = view.getTag();
    if (tag != null && tag instanceof DocumentTag) {
      DocumentTag docsViewTag = (DocumentTag) tag;
      final DocsListingObject docsListingObject = docsViewTag.getDocsListingObject();
      // Folders never get a context menu.
      if (docsListingObject instanceof CloudDriveFolder){
        return;
      }
      final ShowLongPressDialogInfo info = new ShowLongPressDialogInfo(docsListingObject, docsViewTag.getLocation());
      final int menuVersionRequest = currentPopupMenuVersionRequest;

      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
          try {
            // The favorite flag and local path are looked up on the background thread before the
            // CMS connection is made.
            info.favorited = CmsConsumer.isInFavorites(info.object);
            info.localPath = getLocalPath(info.object);

            // The menu appears only from onConnect. If connecting or the favorites lookup throws
            // either caught exception, the error is logged and no menu is shown.
            CMSApi.instance(LegacyZicoApplication.getInstance()).connect(new AbstractCmsCallback() {
              @Override
              public void onConnect(CMSServer cmsServer) {
                // This may be null, which later hides the add-to-collection item.
                info.cmsConsumerId = LegacyCmsAdapter.getCMSConsumerId(cmsServer, info.object);

                // The menu is built on the main thread. The version check happens there too,
                // against the latest value of the counter.
                ThreadUtil.postOnMainThread(new Runnable() {
                  @Override
                  public void run() {
                    if (menuVersionRequest != currentPopupMenuVersionRequest) {
                      LOG.debug("Skipping concurrent popup");
                    } else {
                      showLongPressDialog(view, info);
                    }
                  }
                });
              }
            });
          } catch (CommunicationException|ContentException e) {
            LOG.error("Failed to prepare long press dialog info!", e);
          }
          return null;
        }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      LOG.warn("no tag");
    }
  }

  /**
   * A mutable holder passed from the background lookup to the main-thread menu builder. object and
   * location are fixed at construction; cmsConsumerId, favorited and localPath are filled in
   * afterwards.
   */
  protected static class ShowLongPressDialogInfo {
    private ShowLongPressDialogInfo(DocsListingObject object, DocumentLocation location) {
      this.object = object;
      this.location = location;
    }

    final DocsListingObject object;
    final DocumentLocation location;
    Long cmsConsumerId;
    boolean favorited;
    String localPath;
  }

  protected abstract boolean isContextMenuAllowed();
  protected abstract void exitBulkSelectMode();

  /**
   * Returns the objectId of the current folder being viewed
   */
  public abstract String getObjectId();


  /**
   * Runs the item's action and then dismisses the popup. It returns true so the click counts as
   * handled. Dismissing triggers the dismiss listener, which clears the tracked popup fields.
   */
  private abstract class PopupMenuClickListener implements MenuItem.OnMenuItemClickListener
  {
    private PopupMenu popupMenu;

    public PopupMenuClickListener(PopupMenu popupMenu) {
      this.popupMenu = popupMenu;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
      handleClick();
      popupMenu.dismiss();
      return true;
    }

    protected abstract void handleClick();
  }

  /**
   * Set only while a non-empty long-press menu is showing. Cleared by its dismiss listener or by
   * closeActivePopupMenu.
   */
  protected PopupMenu mCurrentPopupMenu;
  protected String mCurrentPopupObjectId;

  /**
   * Does nothing when no popup is tracked, so it can be called before each new menu and again in
   * onStop.
   */
  private void closeActivePopupMenu(){
    if (mCurrentPopupMenu != null) {
      mCurrentPopupMenu.dismiss();
      mCurrentPopupMenu = null;
      mCurrentPopupObjectId = null;
    }
  }

  /**
   * Tagged errors are handled first. A CloudDriveObject with an error opens the error activity, a
   * KindleDocItem with an error restarts its download, and any other type does nothing. After
   * that, the click acts only when the document's download state is IDLE.
   */
  @Override
  public void onDocumentClick(final DocumentClickEvent event){
    LOG.trace("onDocumentClick: event={}", event);
    try {
      Object tag = event.view.getTag();
      if (tag != null && tag instanceof DocumentTag) {
        DocumentTag docsViewTag = (DocumentTag) tag;
        final DocsListingObject docsListingObject = docsViewTag.getDocsListingObject();

        if (docsViewTag.hasError()) {
          if(docsListingObject instanceof CloudDriveObject) {
            Intent intent = ErrorDialogActivity.newIntent(this, docsListingObject.getObjectId(), docsViewTag.getError());
            startActivity(intent);
          } else if (docsListingObject instanceof KindleDocItem) {
            downloadManager.startDownload(docsListingObject.getObjectId(), true);
          }
          return;
        }

        // A click on a document that is downloading or queued is ignored.
        boolean isIdle = downloadManager.getDownloadState(docsListingObject.getObjectId()) == DownloadState.IDLE;
        if (isIdle) {
          if (docsListingObject instanceof CloudDriveFile) {
            CloudDriveFile cloudDriveFile = (CloudDriveFile) docsListingObject;
            // A copy on the device is opened and reported to onOpen. Otherwise the click starts a
            // download.
            if (docsViewTag.getLocation().isDevice()) {
              FluidityMetrics.logDocOpened();
              OpenFileUtil.openCloudDriveFile(this, cloudDriveFile);
              onOpen(cloudDriveFile);
            }
            else {
              downloadDoc(cloudDriveFile);
            }
          } else if (docsListingObject instanceof KindleDocItem) {
            final KindleDocItem docItem = (KindleDocItem) docsListingObject;
            if (docsViewTag.getLocation().isDevice()) {
              String localPath = LegacyCmsAdapter.getLocalPathForReaderDoc(docItem.getObjectId());
              // A null path and a missing file are treated alike, and both trigger the
              // delete-then-redownload path instead of opening.
              boolean exists = localPath != null && new File(localPath).exists();
              if (!exists) {
                runWorkaroundForReaderBug(docItem);
              } else {
                FluidityMetrics.logDocOpened();
                OpenFileUtil.openKindleDoc(this, docItem);
                onOpen(docsListingObject);
              }
            }
            else {
              downloadDoc(docItem);
            }
          } else if (docsListingObject instanceof LocalFileViewAdapter) {
            FluidityMetrics.logDocOpened();
            OpenFileUtil.openLocalFile(this, (LocalFileViewAdapter) docsListingObject);
            onOpen(docsListingObject);
          } else if (docsListingObject instanceof CloudDriveFolder){
            // Opening a folder starts a new library activity with the current source group,
            // location, sort and smart tab, plus the folder's id.
            Intent intent = IntentFactory.newLibraryIntent(getState().sourceGroup, getState().location, getState().sort, getState().smartTab, docsListingObject.getObjectId());
            startActivity(intent);
          }
        }
      }
    } catch(Exception ex){
      // A catch-all, so a failed click is logged instead of crashing the activity.
      LOG.error("Exception in onDocumentClick", ex);
    }
  }

  protected abstract void onOpen(DocsListingObject object);

  /**
   * Both accessors go through the LibraryState singleton, so every listing activity reads and
   * writes the same state.
   */
  protected static void setState(final LibraryState state){
    LibraryState.setInstance(state);
  }

  protected static LibraryState getState(){
    return LibraryState.getInstance();
  }

  /**
   * The delete and short pause run off the main thread. downloadDoc runs in onPostExecute, so the
   * new download starts only after the deletion returns. An interrupt simply cuts the wait short,
   * and the download still starts.
   */
  private void runWorkaroundForReaderBug(final KindleDocItem docItem) {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        // The local file is missing: delete the stale document and download it again.
        DeleteFileCommon.deleteKindleDoc(docItem.getObjectId());
        try {
          // Give the reader a moment to notice the deletion before downloading again.
          Thread.sleep(300);
        } catch (InterruptedException e) {}

        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        downloadDoc(docItem);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Adds 1 to the counter named sort.key under the metric named docsSorted. For example, a sort
   * with key k and a docsSorted of m increments counter k of metric m. A null sort only logs.
   */
  protected void recordSortMetric(Sort sort, String docsSorted)
  {
    if (sort == null)
    {
      LOG.warn("recordSortMetric called w/ sort==null");
    }
    else
    {
      Map<String, Integer> countersMap = new HashMap<>(1);
      countersMap.put(sort.key, 1);
      MetricsUtil.incrementMetricCount(docsSorted, countersMap);
    }
  }

  private boolean isEmailConfigured() {
    boolean result = false;
    try{
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/*");
      intent.setPackage(EMAIL_PACKAGE);
      List<ResolveInfo> appList = getPackageManager().queryIntentActivities(intent, 0);
      if (!appList.isEmpty()){
        result = true;
      }
    }catch(RuntimeException ex){
      LOG.error("RuntimeException in isEmailConfigured", ex);
    }
    return result;
  }

  /**
   * Sends a single document through emailDocs, so it also counts toward the BulkSelectEmail
   * metric.
   */
  protected void emailDoc(DocsListingObject obj){
    List<DocsListingObject> objectList = new ArrayList<>();
    objectList.add(obj);
    emailDocs(objectList);
  }

  @Override
  public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
  {
    // Matching on the name prefix also catches nested classes of the platform PopupMenu, whose
    // names start with that class name. These receivers are tracked so onStop can unregister them;
    // all other receivers pass straight through.
    if (receiver.getClass().getName().startsWith("android.widget.PopupMenu"))
    {
      registeredPopupReceivers.add(receiver);
    }
    return super.registerReceiver(receiver, filter);
  }

  @Override
  public void unregisterReceiver(BroadcastReceiver receiver)
  {
    super.unregisterReceiver(receiver);
    // Removal runs after super, so a receiver stays tracked if super throws.
    registeredPopupReceivers.remove(receiver);
  }

  private static void addMenuItem(Menu menu, final int titleRes, MenuItem.OnMenuItemClickListener listener) {
    // Items appear in the order they are added, which sets the menu order below.
    MenuItem menuItem = menu.add(titleRes);
    menuItem.setOnMenuItemClickListener(listener);
  }

  private void showLongPressDialog(final View view, final ShowLongPressDialogInfo info) {

    // At most one popup is tracked, so any earlier one is dismissed first.
    closeActivePopupMenu();

    // The background callback can arrive after the activity is finishing or destroyed, and no menu
    // should be shown then.
    if (isDestroyed() || isFinishing()){
      return;
    }

    // Any state other than IDLE counts as downloading.
    final boolean downloading = downloadManager.getDownloadState(info.object.getObjectId()) != DownloadState.IDLE;
    LOG.trace("showLongPressDialog: object={}, location={}, cms_id={}, favorited={}, downloading={}", info.object, info.location, info.cmsConsumerId, info.favorited, downloading);

    if (info.object instanceof CloudDriveFolder) {
      LOG.warn("calling showLongPressDialog for folder object!");
      return;
    }

    final PopupMenu popupMenu = new PopupMenu(this, view);
    final Menu menu = popupMenu.getMenu();

    // Delete is offered for on-device documents, or for others that are not downloading. A cloud
    // item that is downloading gets Cancel instead.
    if (info.location.isDevice() || !downloading){
      addMenuItem(menu, R.string.btn_label_delete, new PopupMenuClickListener(popupMenu) {
        @Override
        protected void handleClick() {
          onDeleteDocument(info.object);
        }
      });
    }

    // Pin is offered only for cloud-only items that are not downloading. A cloud item that also
    // has a device copy and is idle gets neither Cancel nor Pin.
    if (info.location.isCloud()) {
      if (downloading) {
        addMenuItem(menu, R.string.btn_label_cancel_pin, new PopupMenuClickListener(popupMenu) {
          @Override
          protected void handleClick() {
            cancelDownload(info.object);
          }
        });
      } else if (info.location.isCloudOnly()) {
        addMenuItem(menu, R.string.btn_label_pin, new PopupMenuClickListener(popupMenu) {
          @Override
          protected void handleClick() {
            downloadDoc(info.object);
          }
        });
      }
    }

    // UploadAction decides from the location and the object's source whether upload applies.
    if (uploadAction.appliesTo(info.location, info.object.getSource())){
      addMenuItem(menu, R.string.context_menu_upload, new PopupMenuClickListener(popupMenu) {
        @Override
        protected void handleClick() {
          uploadDoc(info.object);
        }
      });
    }

    if (!info.favorited) {
      addMenuItem(menu, R.string.btn_label_favorite, new PopupMenuClickListener(popupMenu) {
        @Override
        protected void handleClick() {
          addToFavorites(info.object);
        }
      });
    }

    // Email needs a device copy with a known local path.
    if (info.location.isDevice() && info.localPath != null){
      addMenuItem(menu, R.string.btn_label_email, new PopupMenuClickListener(popupMenu) {
        @Override
        protected void handleClick() {
          emailDoc(info.object);
        }
      });
    }

    // Print also needs FileUtil.canPrint to accept the path and demo mode to be off.
    if (info.location.isDevice() && FileUtil.canPrint(info.localPath) && !demoManager.isDemo()) {
      addMenuItem(menu, R.string.context_menu_print, new PopupMenuClickListener(popupMenu) {
        @Override
        protected void handleClick() {
          printDoc(info.localPath);
        }
      });
    }

    // Add to collection requires that the CMS lookup found a consumer id.
    if (info.cmsConsumerId != null){
      addMenuItem(menu, R.string.collections_add_to_collection_menu_item, new PopupMenuClickListener(popupMenu) {
        @Override
        protected void handleClick() {
          addToCollection(info.object);
        }
      });
    }

    // An empty menu is neither shown nor tracked. The dismiss listener clears the tracked fields
    // however the popup closes.
    if (menu.size() > 0) {
      mCurrentPopupMenu = popupMenu;
      mCurrentPopupObjectId = info.object.getObjectId();
      popupMenu.setOnDismissListener(new android.widget.PopupMenu.OnDismissListener()
      {
        @Override
        public void onDismiss(android.widget.PopupMenu popupMenu)
        {
          mCurrentPopupMenu = null;
          mCurrentPopupObjectId = null;
        }
      });
      popupMenu.show();
    }
  }

  /**
   * The single-document version of deleteDocs. The list is filled in doInBackground and read in
   * onPostExecute, which AsyncTask runs after the background work completes. Passing false and
   * null means bulk selection is left alone.
   */
  protected void onDeleteDocument(final DocsListingObject object) {
    LOG.info("onDeleteDocument");
    final List<DeleteObjectInfo> objectsToDelete = new ArrayList<>();

    new AsyncTask<Void, Void, Void>()
    {
      @Override
      protected Void doInBackground(Void... nothing)
      {
        DocumentsRow row = DatabaseImpl.getInstance().getDocument(object.getObjectId());
        objectsToDelete.add(new DeleteObjectInfo(object, row.location));
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid)
      {
        DeleteFileDialog.showDeleteDialog(FileListingCommonActivity.this, objectsToDelete, getState().location, false, null);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  protected void onResume() {
    super.onResume();

    MiscUtil.setSoftkeys(this, 1000, 1016);
    Locale currentLocale = Locale.getDefault();
    // When the stored locale is non-null and differs from the current default, the database locale
    // is updated and the subclass refreshes its adapter. A null stored locale skips both.
    Locale dbLocale = DatabaseImpl.getInstance().getCurrentDbLocale();
    if(dbLocale != null && !dbLocale.equals(currentLocale)){
      DatabaseImpl.getInstance().updateCurrentDbLocale();
      checkAdapterLocale();
    }

    // A new listener is registered on each resume and removed in onPause, so only the resumed
    // activity shows these toasts.
    mSimpleAppChangeListener = new AppChangeNotifier.SimpleAppChangeListener() {
      // Resources are fetched once, when the listener is created.
      Resources resources = getResources();

      @Override
      public void onNetworkUnavailableForAddingFolder(String folderName) {
        Toast.makeText(FileListingCommonActivity.this, String.format(resources.getString(R.string.folder_not_added_network_unavailable_notify_text), folderName), Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onUnknownExceptionForAddingFolder(String folderName) {
        Toast.makeText(FileListingCommonActivity.this, String.format(resources.getString(R.string.folder_already_present_notify_text), folderName), Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onNetworkUnavailableForMovingToFolder(String fileName) {
        Toast.makeText(FileListingCommonActivity.this, String.format(resources.getString(R.string.move_not_done_network_unavailable_notify_text), fileName), Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onUnknownExceptionForMovingToFolder(String fileName) {
        Toast.makeText(FileListingCommonActivity.this, String.format(resources.getString(R.string.move_not_done_unknown_error_notify_text), fileName), Toast.LENGTH_SHORT).show();
      }
    };

    AppChangeNotifier.getInstance().addListener(mSimpleAppChangeListener);
  }

  /* Kept as a member so that it can be removed from the notifier when the activity is paused. */
  private AppChangeNotifier.SimpleAppChangeListener mSimpleAppChangeListener;

  protected abstract void checkAdapterLocale();

  @Override
  protected void onPause() {
    super.onPause();
    // The null check covers a pause that happens before any resume has created the listener.
    if(mSimpleAppChangeListener != null) {
      AppChangeNotifier.getInstance().removeListener(mSimpleAppChangeListener);
    }
    // Force dismiss any open dialogs after onPause.
    for (Dialog d: activeDialogs) {
      d.dismiss();
    }
    // The set is cleared after every tracked dialog has been dismissed.
    activeDialogs.clear();
  }

  @Override
  protected void onStop(){
    super.onStop();
    // Popup receivers are unregistered on stop in case a menu is still showing when the context is
    // lost.
    closeActivePopupMenu();
    // In case we lose our context while a PopupMenu is being displayed, remove the popupMenu's listeners.
    for (BroadcastReceiver receiver : new ArrayList<>(registeredPopupReceivers))
    {
      // The loop walks a copy because unregisterReceiver removes each receiver from
      // registeredPopupReceivers. Iterating the live set while it changes would fail.
      unregisterReceiver(receiver);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState){
    super.onSaveInstanceState(outState);
    // The current listing state is written into the saved-instance bundle.
    outState.putAll(getState().toBundle());
  }

  private void printDoc(String path) {
    LOG.trace("printDoc: path={}", path);

    // The metric is counted before the type check, so a path that turns out to be unprintable is
    // counted too.
    MetricsUtil.incrementMetricCount("PrintDocument");

    if (FileUtil.isPdf(path)) {
      // PDFs use the print framework; file types handled by the office app get a custom print
      // intent; anything else is only logged.
      printPdf(path);
    } else if (FileUtil.printsWithOfficeApp(path)) {
      printWithKingsoftOffice(path);
    } else {
      LOG.warn("Doc not printable: {}", path);
    }
  }

  private void printPdf(String path) {
    LOG.trace("printPdf: {}", path);
    PrintContext printContext = new PrintContext(this, null);
    try {
      File doctoPrint = new File(path);
      PageInfo pageInfo = new PageInfo(doctoPrint);

      final DocumentInfo documentInfo = new DocumentInfo("application/pdf", DocumentInfo.Type.DOCUMENT);
      documentInfo.appendPage(pageInfo);

      // The print session gets a one-element list holding a single page built from the whole file.
      List<DocumentInfo> documentList = new LinkedList<DocumentInfo>() {
        {
          add(documentInfo);
        }
      };

      Intent intent = printContext.startFilePrintSession(documentList);

      this.startActivity(intent);
    } finally {
      // The print context is destroyed even if starting the session or the activity throws.
      printContext.destroyPrintContext();
    }
  }

  private void printWithKingsoftOffice(String path) {
    LOG.trace("printWithKingsoftOffice: {}", path);
    File sourceFile = new File(path);
    Uri uri = Uri.fromFile(sourceFile);
    // The file is sent as a file Uri with a MIME type derived from its path, using a custom print
    // action meant for the office app.
    Intent intent = new Intent("com.amazon.docs.ACTION_PRINT");
    String mineTypeFromPath = FileListingCommon.getMimeTypeFromPath(path);
    intent.setDataAndType(uri, mineTypeFromPath);
    LOG.debug("printing with Kingsoft: intent = {}", intent);
    startActivity(intent);
  }

  /**
   * Filled and emptied through the DialogWatchDog callbacks, and cleared in onPause.
   */
  protected Set<Dialog> activeDialogs = new HashSet<Dialog>();

  /**
   * Static, so it can be called from background tasks. Each supported type is resolved its own
   * way, KindleDocItem is checked before CloudDriveObject, and any other type yields null.
   */
  public static String getLocalPath(final DocsListingObject doc) {
    LOG.trace("getLocalPath: doc={}", doc);

    String localPath = null;
    if(doc instanceof KindleDocItem){
      localPath = LegacyCmsAdapter.getLocalPathForReaderDoc(doc.getObjectId());
    }
    else if(doc instanceof CloudDriveObject){
      localPath = ((CloudDriveObject) doc).getLocalFilePath();
    }
    else if(doc instanceof LocalFileViewAdapter){
      localPath = ((LocalFileViewAdapter) doc).getLocalPath();
    }
    return localPath;
  }

  //Override onSearchRequested to try launching unified search app.
  @Override
  public boolean onSearchRequested() {
    boolean isSearchLaunched = true;
    try {
      // The global search intent is parsed from an intent-scheme URI, and the extras scope it to
      // documents.
      Intent searchIntent = Intent.parseUri("intent:#Intent;action=android.search.action.GLOBAL_SEARCH;end", Intent.URI_INTENT_SCHEME);
      searchIntent.putExtra("domain", "library");
      searchIntent.putExtra("category", "Docs");
      startActivity(searchIntent);
      // The metrics are recorded only after startActivity succeeds. Any exception returns false,
      // telling the caller search did not launch.
      MetricsUtil.incrementMetricCount("SearchRequested");
      FluidityMetrics.logSearchStart();
    } catch (Exception e) {
      LOG.error("Cannot launch Unified Search App");
      isSearchLaunched = false;
    }
    return isSearchLaunched;
  }

  @Override
  public void onDialogShown(Dialog d) {
    activeDialogs.add(d);
  }

  @Override
  public void onDialogDismissed(Dialog d) {
    activeDialogs.remove(d);
  }

  /**
   * Holds the application context passed in by downloadDoc, not the activity. It adds the object
   * to the carousel through a new CMS adapter when run on the pool.
   */
  private static class AddToCarouselTask extends ExceptionTask<Void, Void> {

    private final Context appContext;
    private final String objectId;
    private final boolean isAccessed;

    public AddToCarouselTask(String objectId, Context appContext, boolean isAccessed) {
      this.appContext = appContext;
      this.objectId = objectId;
      this.isAccessed = isAccessed;
    }

    @Override
    protected void doOrDoNot(Void... arg0) {
      LegacyZicoApplication.from(appContext).createCmsAdapter().addToCarousel(objectId, this.isAccessed);
    }
  }

  /**
   * Both are null until the members-injection adapter runs injectMembers on this instance.
   */
  @Inject DocsDownloadManager downloadManager;
  @Inject UploadAction uploadAction;
}
