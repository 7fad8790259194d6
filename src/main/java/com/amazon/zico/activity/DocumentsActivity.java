/*
 * Shows the document library as a list driven by a LibraryState made of source group, location,
 * sort, smart tab and folder id. The current state and the back-navigation stack live in the base
 * class. Intents, tab and sort choices, and back presses compute a new state. switchToState then
 * applies it: it swaps the list adapter, refreshes the header in the background, resets
 * bulk-select mode and restarts the single cursor loader. onCreateLoader turns the state into a
 * query, and onLoadFinished hands the cursor to whichever adapter is active, updates bulk-select
 * mode and recomputes which first-use (FTUE) views are visible. onResume registers listeners and
 * forces the current state to be reapplied; onPause and onDestroy undo those registrations.
 */
package com.amazon.zico.activity;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.zico.ZicoEventDispatcher;
import com.amazon.zico.activity.common.FileListingCommon;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.content.SmartCursorLoader;
import com.amazon.zico.controller.DomainController;
import com.amazon.zico.controller.LibraryController;
import com.amazon.zico.controller.SidePanelController;
import com.amazon.zico.cursorloader.FolderCursorLoader;
import com.amazon.zico.dialog.AutoSaveFtueDialog;
import com.amazon.zico.event.DocumentClickEvent;
import com.amazon.zico.event.DocumentSelectionChangeEvent;
import com.amazon.zico.event.DownloadStateChangeEvent;
import com.amazon.zico.factory.IntentFactory;
import com.amazon.zico.i18n.AlphabeticIndexAdapter;
import com.amazon.zico.legacy.R;
import com.amazon.zico.manager.CloudDriveManager;
import com.amazon.zico.manager.DocsDownloadManager;
import com.amazon.zico.manager.PolicyManager;
import com.amazon.zico.manager.SettingsManager;
import com.amazon.zico.manager.UserAccountManager;
import com.amazon.zico.metrics.FluidityMetrics;
import com.amazon.zico.model.BulkSelectMode;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.FtueTopic;
import com.amazon.zico.model.LibraryFilter;
import com.amazon.zico.model.LibraryState;
import com.amazon.zico.model.Location;
import com.amazon.zico.model.SmartTab;
import com.amazon.zico.model.Sort;
import com.amazon.zico.model.SourceGroup;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.provider.DocumentsProvider;
import com.amazon.zico.service.DocumentsUpdaterService;
import com.amazon.zico.task.BackgroundUpdateThread;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.QueryParts;
import com.amazon.zico.util.SwipeGestureListener;
import com.amazon.zico.util.ThreadUtil;
import com.amazon.zico.view.DocumentsView;
import com.amazon.zico.view.FtueFullView;
import com.amazon.zico.view.FtueInlineView;
import com.amazon.zico.view.FtueUnregisteredView;
import com.amazon.zico.view.LibraryHeaderView;
import com.amazon.zico.view.LibraryView;
import com.amazon.zico.view.SidePanelView;
import com.amazon.zico.view.SmartTabsView;
import com.amazon.zico.viewadapter.DocumentsViewAdapter;
import com.amazon.zico.viewadapter.SmartViewAdapter;
import com.amazon.zico.viewadapter.SortedDocumentsViewAdapter;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import dagger.Lazy;

import java.util.Date;
import java.util.EnumSet;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * The main activity displayed to the user, listing the documents of the library.
 */
public class DocumentsActivity extends FileListingCommonActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnTouchListener {
  private static final Logger LOG = LogUtil.getLogger(DocumentsActivity.class);
  /**
   * The one loader id used by initLoader, restartLoader and destroyLoader, so every restart
   * replaces the same loader.
   */
  private static final int DOCUMENTS_LOADER_ID = 0;
  /**
   * Local broadcast action that restarts the documents loader. It is only registered between
   * onResume and onPause.
   */
  private static final IntentFilter RESTART_DOCUMENTS_LOADER_INTENT_FILTER = new IntentFilter("com.amazon.zico.intent.RESTART_DOCUMENTS_LOADER");
  /**
   * Null while the smart view path is in use. Several methods test this field to choose between
   * mAdapter and smartViewAdapter.
   */
  private DocumentsViewAdapter mAdapter = null;
  private DocumentsView mDocsView = null;
  private DocsDownloadManager.DownloadStateStateListener mDownloadStateListener;

  /**
   * Kept so that closePendingDialogs can dismiss the dialog when the activity pauses.
   */
  private Dialog autoSaveFtueDialog;

  /**
   * The device tab offers BROWSE_CLOUD where the cloud tab offers SYNC; resetFtueState picks one
   * set by the current location.
   */
  private static final EnumSet<FtueTopic> FTUE_TOPICS_DEVICE_TAB =
      EnumSet.of(FtueTopic.CLIP, FtueTopic.EMAIL, FtueTopic.TRANSFER, FtueTopic.BROWSE_CLOUD);
  private static final EnumSet<FtueTopic> FTUE_TOPICS_CLOUD_TAB =
      EnumSet.of(FtueTopic.CLIP, FtueTopic.EMAIL, FtueTopic.SYNC, FtueTopic.TRANSFER);

  @Inject
  LibraryHeaderView libraryHeaderView;

  @Inject
  SmartTabsView smartTabsView;

  @Inject
  SidePanelView sidePanelView;

  /**
   * Lazy handles: an FTUE view is only obtained when resetFtueState decides to show it and calls
   * get.
   */
  @Inject Lazy<FtueInlineView> ftueInlineView;
  @Inject Lazy<FtueFullView> ftueFullView;
  @Inject Lazy<FtueUnregisteredView> ftueUnregisteredView;

  @Inject
  LibraryController libraryController;

  @Inject
  SidePanelController sidePanelController;

  @Inject PolicyManager policyManager;
  @Inject SettingsManager settings;
  @Inject UserAccountManager accountManager;
  @Inject CloudDriveManager cloudDriveManager;

  @Inject
  SmartViewAdapter smartViewAdapter;

  @Inject
  DocumentsViewAdapter documentsViewAdapter;

  @Inject
  SortedDocumentsViewAdapter sortedDocumentsViewAdapter;

  @Inject DatabaseImpl database;

  @Inject SwipeGestureListener swipeGestureListener;
  /**
   * Built in setupUi from the injected swipe listener; onTouch feeds every touch event to it.
   */
  private GestureDetector gestureDetector;

  @Override
  public String getObjectId() {
    return null;
  }

  /**
   * Builds the requested state from the intent extras and only stores it with setState, without
   * reloading. When an activity is reused, Android calls onResume after onNewIntent, and the
   * forced switchToState there applies the stored state.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    LibraryState newState = new LibraryState(settings, intent.getExtras());

    // For the all-documents group, returning to the root (no folder) empties the back stack, while
    // entering a folder pushes the current state so Back returns to it. Any other source group
    // resets the stack to one entry: the all-documents root with the current location, sort and
    // tab. Back from a filtered source therefore lands on the root list.
    if (newState.sourceGroup == SourceGroup.ALL_DOCS) {
      if (newState.folderObjectId == null) {
        LOG.trace("Back to home, cleaning back-button stack");
        backButtonStatesStack.clear();
      } else {
        LOG.trace("Adding new back-button state on folder change: {}", newState);
        backButtonStatesStack.push(getState());
      }
    } else {
      backButtonStatesStack.clear();
      backButtonStatesStack.push(new LibraryState(SourceGroup.ALL_DOCS, getState().location, getState().sort, getState().smartTab, null));
    }

    // If the location from the intent is incompatible with the source group we're trying to show,
    // switch the location.
    Location location = newState.sourceGroup.deviceOnly ? Location.DEVICE : newState.location;
    // Fall back to the default sort if the sort is not supported at the location
    Sort sort = newState.sort.isSupportedLocation(location) ? newState.sort : Sort.DEFAULT;
    SmartTab smartTab = newState.smartTab;

    // Example: a device-only source group requested with location CLOUD is stored with location
    // DEVICE; if the requested sort is not supported at DEVICE, Sort.DEFAULT is stored in its
    // place.
    setState(new LibraryState(newState.sourceGroup, location, sort, smartTab, newState.folderObjectId));
  }

  /**
   * Changes the state of the activity to the new state
   * @param newState The new state to switch the activity to
   * @param forceChange If you need to force change the state to the same thing, pass true for this parameter
   */
  private void switchToState(LibraryState newState, boolean forceChange) {
    // Compares against the current state, so an identical state only reloads when forceChange is
    // true; onResume and setLocation rely on forcing.
    boolean sameState = newState.equals(getState());

    if (forceChange || !sameState) {
      LOG.debug("Switch from state: {} to state: {}, forced: {}", getState(), newState, forceChange);

      LibraryState oldState = getState();

      // setState must come first, because the adapter reset, the header refresh and the loader
      // restart all read getState(). oldState is captured beforehand for the metrics call.
      setState(newState);
      resetAdapter();
      refreshLibraryHeaderView();
      exitBulkSelectMode();
      restartLoader();

      // Persist last library state
      settings.setLastSortBy(getState().sort);
      settings.setLastLocation(getState().location);

      reportStateChangeMetrics(oldState, newState);
    }
  }

  /**
   * The database and account queries run on the thread pool. onPostExecute then applies the
   * visibility results on the UI thread, so the view lookups happen only after the queries finish.
   */
  private void resetFtueState() {
    // Query the database and the account data in a background task and
    // determine whether or not to show FTUE on the UI thread afterwards
    new AsyncTask<Void, Void, Void>() {
      private boolean currentLocationEmpty;
      private boolean cloudAndDeviceEmpty;
      private String account;
      private String deviceEmailAddress;

      @Override
      protected Void doInBackground(Void[] voidArgs) {
        beginTraceSection("FtueUpdateTask.doInBackground");
        cloudAndDeviceEmpty = database.isLibraryEmpty();
        // If the whole library is empty, the current location must be empty too, so the second,
        // filtered query is skipped.
        currentLocationEmpty = cloudAndDeviceEmpty ? true : database.isLibraryEmpty(getState().sourceGroup, getState().location);

        // Get the currently logged-in account and device email address
        account = new MAPAccountManager(DocumentsActivity.this).getAccount();
        CustomerAttributeStore caStore = CustomerAttributeStore.getInstance(DocumentsActivity.this);
        // Reads the device email attribute of the logged-in account. With no account the lookup is
        // skipped and the email stays null.
        Bundle emailBundle = (account == null) ? null : caStore.peekAttribute(account, "com.amazon.dcp.sso.property.deviceemail");
        deviceEmailAddress = (emailBundle == null) ? null : emailBundle.getString("value_key");

        endTraceSection();
        return null;
      }
      @Override
      protected void onPostExecute(Void v) {
        beginTraceSection("FtueUpdateTask.onPostExecute");
        try {
          // In demo mode the views keep their current visibility; the finally block still closes
          // the trace section.
          if (demoManager.isDemo()) {
            return;
          }
          // Determine which FTUE to show based on the current state
          boolean showFtue =
              currentLocationEmpty || !settings.isFtueDismissed();
          // When showFtue is true, exactly one FTUE form is chosen: unregistered if there is no
          // account and the location is empty, inline if the location has documents, and full
          // otherwise. Example: a non-empty location with FTUE not dismissed gives inline true and
          // showList true; an empty location with an account gives full true and hides the list.
          boolean showUnregistered = showFtue && account == null && currentLocationEmpty;
          boolean showInline = showFtue && !showUnregistered && !currentLocationEmpty;
          boolean showFull = showFtue && !showUnregistered && currentLocationEmpty;
          boolean showList = showFtue ? showInline : true;
          LOG.trace("showFtue={}, showUnregistered={}, showInline={}, showFull={}, showList={}",
              showFtue, showUnregistered, showInline, showFull, showList);

          // Locate the views that we want to manipulate
          View list = findViewById(android.R.id.list);
          // Each FTUE view is looked up by its own id first and then by its stub id, so the lookup
          // works whether or not that view has already been swapped in.
          View inlineFtue = findViewById(R.id.ftue_inline);
          if (inlineFtue == null) {
              inlineFtue = findViewById(R.id.ftue_inline_stub);
          }
          View ftueFull = findViewById(R.id.ftue_full);
          if (ftueFull == null) {
              ftueFull = findViewById(R.id.ftue_full_stub);
          }
          View ftueUnregistered = findViewById(R.id.ftue_unregistered);
          if (ftueUnregistered == null) {
              ftueUnregistered = findViewById(R.id.ftue_unregistered_stub);
          }

          // Set visibility on the ui widgets appropriately based on which ftue will be hidden/shown
          list.setVisibility(showList ? View.VISIBLE : View.GONE);
          ftueFull.setVisibility(showFull ? View.VISIBLE : View.GONE);
          ftueUnregistered.setVisibility(showUnregistered ? View.VISIBLE : View.GONE);

          // The inline view may be missing under both ids; if so, its visibility is left alone.
          if (inlineFtue != null) {
              inlineFtue.setVisibility(showInline ? View.VISIBLE : View.GONE);
          }

          // Prepare full ftue view if needed
          if (showFull) {
            // Chooses the cloud topic set only when the current location is CLOUD; every other
            // location gets the device set.
            EnumSet<FtueTopic> topics =
                (getState().location == Location.CLOUD) ? FTUE_TOPICS_CLOUD_TAB : FTUE_TOPICS_DEVICE_TAB;
            // An absent Optional is passed when no device email was found.
            Optional<String> emailAddress = Optional.fromNullable(deviceEmailAddress);
            ftueFullView.get().init(topics, emailAddress);
          }
          if (showInline) {
            ftueInlineView.get().init();
          }
          if (showUnregistered) {
            ftueUnregisteredView.get().init();
          }
        } finally {
          endTraceSection();
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Records a sort metric only when the sort actually changed. getState().sort already equals
   * newState.sort here, because switchToState calls setState before this method.
   */
  private void reportStateChangeMetrics(LibraryState oldState, LibraryState newState) {
    if (oldState.sort != newState.sort) {
      String metricString = isCloudLocation() ? "CloudDocsSorted" : "DeviceDocsSorted";
      recordSortMetric(getState().sort, metricString);
    }
  }

  /**
   * Releases the previous classic adapter, then picks the adapter for the current state.
   * All-documents with smart views enabled uses smartViewAdapter and leaves mAdapter null.
   * Otherwise name sort uses the indexed sorted adapter once the alphabetic index exists, and
   * every other case uses documentsViewAdapter. attachToContext here is paired with releaseContext
   * in the next reset or in onDestroy.
   */
  public void resetAdapter() {
    if (mAdapter != null) {
      mAdapter.releaseContext();
    }
    // The smart view path uses smartViewAdapter and clears mAdapter. The previous
    // mAdapter has been released by this point.
    if (settings.isSmartViewsEnabled() && getState().sourceGroup == SourceGroup.ALL_DOCS) {
      mAdapter = null;
      smartViewAdapter.init();
      smartViewAdapter.setGroupCursor(null); // Begin detachment of the current cursor
      smartViewAdapter.setCloudView(isCloudLocation());
      smartViewAdapter.setTabSelected(getState().smartTab);
      // The swipe listener is only attached on the smart view path; onTouch then forwards events
      // to the gesture detector.
      mDocsView.setSwipeListener(this);
      smartViewAdapter.fetchCollectionData();
      mDocsView.setAdapter(smartViewAdapter);
    } else {
      if (getState().sort == Sort.BY_NAME) {
        // If the alphabetic index has been built, we can set up the special
        // Adapter for that (which has a different mechanism for fast-scrolling)
        AlphabeticIndexAdapter alphaIndexAdapter = AlphabeticIndexAdapter.getInstance();
        if (alphaIndexAdapter != null) {
          LOG.debug("Alphabetic index has been built. Using indexed fast-scroller.");
          sortedDocumentsViewAdapter.setIndex(alphaIndexAdapter);
          sortedDocumentsViewAdapter.setColumnToSort("sortable_name");
          mAdapter = sortedDocumentsViewAdapter;
        } else {
          LOG.debug("Alphabetic index not yet built. Using default fast-scroller.");
          mAdapter = documentsViewAdapter;
        }
      } else {
        mAdapter = documentsViewAdapter;
      }
      mAdapter.setCloudView(isCloudLocation());
      mAdapter.attachToContext();
      mDocsView.setAdapter(mAdapter);
    }
  }

  @Override
  protected void checkAdapterLocale() {
    // Only the classic adapter is checked, because on the smart view path mAdapter is null and the
    // check is skipped.
    if (mAdapter != null && !mAdapter.isStillValid()) {
      LOG.debug("Adapter is not valid. Resetting it.");
      resetAdapter();
    }
  }

  private void restartLoader() {
    // Does nothing until dbPrimed is true. dbPrimed is set from the sync status in
    // prepareInitialState and set to true by the listing-fetch listener.
    if (dbPrimed) {
      LOG.trace("restartLoader");
      getLoaderManager().restartLoader(DOCUMENTS_LOADER_ID, null, this);
    }
  }

  @Override
  public void navigateBack() {
    LOG.trace("navigateBack");
    // When there is no earlier state left, the activity finishes.
    if (!goBackInHistoryStack()) {
      finish();
    }
  }

  @Override
  public void setLocation(Location newLocation) {
    // In demo mode the cloud tab shows a notice and the current state is reapplied instead of
    // switching.
    if (demoManager.isDemo() && newLocation == Location.CLOUD) {
      demoManager.showCloudTabNotice();
      switchToState(getState(), true);
      return;
    }

    LOG.trace("setLocation: {}", newLocation);
    // Choosing the current location again forces a reload of the same state.
    if (newLocation == getState().location) {
      switchToState(getState(), true);
    } else {
      if (newLocation == Location.CLOUD) {
          FluidityMetrics.logSwitchToCloudStart();
      } else {
          FluidityMetrics.logSwitchToDeviceStart();
      }
      // Instead of switching the state in-place, start a library intent for the new location;
      // the state is then set in #onNewIntent.
      Intent newIntent = IntentFactory.newLibraryIntent(newLocation);
      startActivity(newIntent);
    }
  }

  @Override
  public void setSort(Sort newSort) {
    // An unchanged sort is ignored. Otherwise only the sort changes, and the switch is not forced
    // because the new state already differs.
    if (newSort != getState().sort) {
      LOG.trace("setSort: {}", newSort);
      switchToState(new LibraryState(getState().sourceGroup, getState().location, newSort, getState().smartTab, getState().folderObjectId), false);
    }
  }

  /**
   * Called when the user taps a document.
   */
  @Override
  public void onDocumentClick(DocumentClickEvent event) {
    LOG.trace("onDocumentClick: event={}", event);
    try {
      // In bulk-select mode a tap toggles the item and posts the whole current selection; outside
      // it the base class handles the tap. Any exception is logged instead of propagated.
      if (mDocsView.isInBulkSelectMode()) {
        mDocsView.toggleItemSelection(event.view);
        ImmutableList<DocsListingObject> currentSelection = mDocsView.getSelection();
        DocumentSelectionChangeEvent docSelectEvent = new DocumentSelectionChangeEvent(currentSelection);
        postEvent(docSelectEvent);
      } else {
        super.onDocumentClick(event);
      }
    } catch (Exception ex) {
      LOG.error("Exception in onDocumentClick", ex);
    }
  }

  @Override
  protected void onOpen(DocsListingObject downloadable) {
    if (getState().sort == Sort.BY_RECENT) {
      // Scroll to top only if the order is based on the last_touched field
      mDocsView.scrollToTop();
    }
  }

  @Override
  protected boolean isContextMenuAllowed() {
    // No context menu before the documents view exists or while items are being bulk-selected.
    return mDocsView != null && !mDocsView.isInBulkSelectMode();
  }

  @Override
  protected void exitBulkSelectMode() {
    LOG.trace("exitBulkSelectMode");
    // The smart view path clears mAdapter: its groups are in the smart view adapter.
    Cursor cursor = mAdapter != null ? mAdapter.getCursor() : smartViewAdapter.getCursor();
    boolean noDocuments = cursor == null || cursor.getCount() == 0;
    BulkSelectMode currentMode = libraryController.getBulkSelectMode();
    BulkSelectMode newMode = noDocuments ? BulkSelectMode.DISABLED : BulkSelectMode.INACTIVE;
    if (newMode != currentMode) {
      libraryController.setBulkSelectMode(newMode);
    }
  }

  boolean isCloudLocation() {
    return getState().location == Location.CLOUD;
  }

  boolean isDeviceLocation() {
    return getState().location == Location.DEVICE;
  }

  boolean inFolder() {
    return getState().folderObjectId != null;
  }

  private void prepareInitialState(Bundle savedState) {
    LOG.debug("Preparing initial state: " + savedState);
    // Seed the location if we're in DEMO
    if (demoManager.isDemo()) {
      settings.setLastLocation(Location.DEVICE);
    }
    // dbPrimed is set before initLoader so that later restartLoader calls are gated correctly from
    // the start.
    dbPrimed = FileListingCommon.successfulCloudOrPdocSync(settings);
    setState(new LibraryState(settings, savedState));
    getLoaderManager().initLoader(DOCUMENTS_LOADER_ID, null, this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    beginTraceSection("DocumentActivity.onCreate");
    // If blocked by policy, display a dialog and do not display this activity.
    if (policyManager.isBlockedByPolicy()) {
      policyManager.showPolicyBlockDialog();
      finish();
    } else {
      applyDemoStateIfNeeded();

      // The UI and listeners are set up before prepareInitialState, which starts the loader whose
      // callbacks use the views and adapters.
      setupUi();
      setupListeners();
      prepareInitialState(savedInstanceState);
      endTraceSection();
    }
  }

  private void showFtueDialogIfNeeded() {
    // The dialog is shown only when all four conditions hold: the auto-upload flag was never set,
    // not in demo mode, the account is registered, and new file upload is supported.
    if (!settings.isAutoUploadFlagEverSet() && !demoManager.isDemo()
        && accountManager.isRegistered()
        && cloudDriveManager.supportsNewFileUpload()) {
      autoSaveFtueDialog = AutoSaveFtueDialog.showDialog(this, settings);
    }
  }

  private void applyDemoStateIfNeeded() {
    // Only the location is replaced with DEVICE; source group, sort, tab and folder are copied
    // unchanged.
    if (demoManager.isDemo() && getState().location == Location.CLOUD) {
      LOG.trace("Forcing device to switch to DEVICE location in DEMO mode!");
      LibraryState lastState = getState();
      LibraryState newState = new LibraryState(
          lastState.sourceGroup,
          Location.DEVICE,
          lastState.sort,
          lastState.smartTab,
          lastState.folderObjectId);

      setState(newState);
    }
  }

  @Override
  protected void beforeActivityInjected() {
    super.beforeActivityInjected();
    // requestWindowFeature must precede setContentView, and the layout must be set before the
    // documents view can be found by id for setupUi.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_docs);
    mDocsView = (DocumentsView) findViewById(R.id.docs_view);
  }

  private void setupUi() {
    sidePanelView.init();
    libraryHeaderView.init();
    refreshLibraryHeaderView();
    // Injects the documents view found in beforeActivityInjected, since that view is not created
    // through the graph.
    inject(mDocsView);
    smartTabsView.init();
    smartTabsView.refreshTabs(getState().smartTab);
    gestureDetector = new GestureDetector(this, swipeGestureListener);
  }

  private DocumentsUpdaterService.DocumentsListingFetchListener mListingFetchListener;
  private void setupListeners() {
    // Completion of a listing fetch sets dbPrimed, so later restartLoader calls take effect. A
    // successful fetch with changed content reloads at once. Both listeners are removed in
    // onDestroy.
    mListingFetchListener =
        new DocumentsUpdaterService.DocumentsListingFetchListener() {

          @Override
          public void onDocumentListingFetchComplete(Date lastRefreshTime) {
            dbPrimed = true;
          }

          @Override
          public void onDocumentListingFetchSuccess(Date lastRefreshTime, boolean contentChanged) {
            if (contentChanged) {
              restartLoader();
            }
          }
        };
    ZicoEventDispatcher.getInstance().addDocumentsListingFetchListener(mListingFetchListener);
    mDownloadStateListener = new DocsDownloadManager.DownloadStateStateListener() {
      @Override
      public void onDownloadStateChanged(final DownloadStateChangeEvent info) {
        // Access to the UI must be on the main thread.
        ThreadUtil.postOnMainThread(new Runnable() {
          @Override
          public void run() {
            // This is how we get the contentResolver to notify all of its
            // listeners (like the CursorLoader) that the content provider's
            // data has changed.  If it is putting up a popup for an object, 
            // dismiss it.
            getContentResolver().notifyChange(
                DocumentsProvider.DOCUMENTS_CONTENT_URI, null);

            // Closes an open popup only if it belongs to the object whose download state changed.
            if (mCurrentPopupMenu != null
                && mCurrentPopupObjectId.equals(info.getObjectId())) {
              mCurrentPopupMenu.dismiss();
              mCurrentPopupMenu = null;
              LOG.debug(
                  "Download state changed for : {}, dismissing popup menu for it.", info.getObjectId());
            }
          }});
      }};
      ZicoEventDispatcher.getInstance().addDownloadStateListener(mDownloadStateListener);
  }

  @Override
  public void onDestroy() {
    // Releases the classic adapter, destroys the loader and removes both dispatcher listeners
    // added in setupListeners.
    super.onDestroy();
    if (mAdapter != null) {
      mAdapter.releaseContext();
    }
    getLoaderManager().destroyLoader(DOCUMENTS_LOADER_ID);

    ZicoEventDispatcher ed = ZicoEventDispatcher.getInstance();
    ed.removeDocumentsListingFetchListener(mListingFetchListener);
    ed.removeDownloadStateListener(mDownloadStateListener);
  }

  private final BroadcastReceiver restartLoaderBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      LOG.trace("restartLoaderBroadcastReceiver.onReceive: intent = {}", intent);
      // The restart is still gated by dbPrimed.
      restartLoader();
    }
  };

  @Override
  protected void onPause() {
    super.onPause();
    // Undoes what onResume registers and dismisses the auto-save dialog so it does not outlive the
    // paused activity.
    smartViewAdapter.pause();
    BackgroundUpdateThread.removeListener(this);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(restartLoaderBroadcastReceiver);
    closePendingDialogs();
  }

  private void closePendingDialogs() {
    if (autoSaveFtueDialog != null) {
      if (autoSaveFtueDialog.isShowing()) {
        autoSaveFtueDialog.dismiss();
      }
      // The reference is cleared even when the dialog was not showing.
      autoSaveFtueDialog = null;
    }
  }

  @Override
  protected void onResume() {
    beginTraceSection("DocumentActivity.onResume");
    super.onResume();
    BackgroundUpdateThread.addListener(this);
    LocalBroadcastManager.getInstance(this).registerReceiver(restartLoaderBroadcastReceiver,
        RESTART_DOCUMENTS_LOADER_INTENT_FILTER);
    // The demo location is forced before the state switch, so demo mode never reloads on CLOUD.
    applyDemoStateIfNeeded();
    showFtueDialogIfNeeded();
    // A forced switch on every resume rebuilds the adapter and restarts the loader. It also
    // applies any state stored by onNewIntent.
    switchToState(getState(), true);
    LegacyZicoApplication.getInstance().onLaunchComplete();
    endTraceSection();
  }

  public LibraryView getLibraryView() {
    return mDocsView;
  }

  /**
   * Set to false when the non-folder loader is created and to true when a load finishes. Window
   * focus only logs app start after a load has completed.
   */
  private boolean alreadyLoaded = false;
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    if (alreadyLoaded && hasFocus) {
      FluidityMetrics.logAppStartFinish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    LOG.trace("ActivityResult: RequestCode: {} ResultCode: {}", requestCode, resultCode);
  }

  @Override
  protected Iterable<DomainController> getChildControllers() {
    // The library and side panel controllers are the two child controllers.
    return ImmutableList.<DomainController>of(libraryController, sidePanelController);
  }

  @Override
  public void onBackPressed() {
     // Back first leaves bulk-select mode, then walks the history stack, and only then falls
     // through to the default behaviour.
     if (mDocsView != null && mDocsView.isInBulkSelectMode()) {
      exitBulkSelectMode();
    } else if (!goBackInHistoryStack()) {
      super.onBackPressed();
    }
  }

  /**
   * Go back to the previous state as kept in history stack (backButtonStatesStack)
   * @return true if back navigation happened, false if stack was already empty
   */
  private boolean goBackInHistoryStack() {
    // Pops one state and merges it with the current one. Example: the current location is CLOUD
    // and the popped source group supports CLOUD, so CLOUD is kept. If the current sort is
    // unsupported at CLOUD, the popped sort is used. If that sort is still unsupported, the popped
    // location and sort are both taken. The current smart tab is always kept, and the switch is
    // forced.
    if (!backButtonStatesStack.isEmpty()) {
      LibraryState currentState = getState();
      LibraryState newState = backButtonStatesStack.pop();

      // We try applying what's set on the state being navigated from (currentState)
      // If the nuance does not apply (e.g. switching folder from Cloud-only to All Docs), we fall back
      // to what the state to go back to (newState) has

      // 1) Location nuance
      Location newLocation = newState.sourceGroup.isSupportedLocation(currentState.location) ? currentState.location : newState.location;

      // 2) Sort nuance
      Sort newSort = currentState.sort.isSupportedLocation(newLocation) ? currentState.sort : newState.sort;

      // Finally, if the sort still doesn't fit the location, fall back to what is set on the
      // state to go back to
      if (!newSort.isSupportedLocation(newLocation)) {
        newLocation = newState.location;
        newSort = newState.sort;
      }

      LibraryState stateToGoBackTo = new LibraryState(newState.sourceGroup, newLocation, newSort, getState().smartTab, newState.folderObjectId);
      switchToState(stateToGoBackTo, true);
      return true;
    }
    return false;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
    beginTraceSection("DocumentsActivity.onCreateLoader");
    LOG.trace("onCreateLoader: " + getState());
    // The sort shown in the header is updated on every loader creation.
    libraryController.showSort(getState().sort);
    CursorLoader loader;

    // A folder sort at the cloud location uses the folder loader rooted at the current folder,
    // ordered by folder_sort_key first; object_id is the final key, which keeps ties in a stable
    // order.
    if (getState().sort == Sort.BY_FOLDER && isCloudLocation()) {
      // The flag is true only for the MY_S2K_DOCS source group.
      boolean isS2KOrRoot = getState().sourceGroup == SourceGroup.MY_S2K_DOCS;
      loader =
          new FolderCursorLoader(
              this,
              DocumentsProvider.DOCUMENTS_CONTENT_URI,
              DocumentsRow.COLUMNS,
              getState().folderObjectId,
              "folder_sort_key asc"
                  + ", extension asc"
                  + ", sortable_name COLLATE LOCALIZED asc"
                  + ", object_id asc",
              isS2KOrRoot);
    } else {
      String[] columns = DocumentsRow.COLUMNS;
      String[] sources = getState().sourceGroup.dbSources;

      String[] locations = null;
      // Demo mode queries device rows only. Otherwise each location also matches CLOUD_DEVICE
      // rows, so a document held in both places appears on both tabs.
      if (demoManager.isDemo()) {
        locations = new String[] {
          DocumentLocation.DEVICE.getDbValue(),
        };
      } else if (getState().location == Location.DEVICE) {
        locations = new String[] {
            DocumentLocation.DEVICE.getDbValue(),
            DocumentLocation.CLOUD_DEVICE.getDbValue(),
        };
      } else {
        locations = new String[] {
            DocumentLocation.CLOUD.getDbValue(),
            DocumentLocation.CLOUD_DEVICE.getDbValue(),
        };
      }

      String sortBy = null;
      boolean requiresCustomCursorLoaderFlag = false;
      // In smart view mode, COLLECTION and TIME need the custom loader. NAME queries distinct
      // prefix letters, and the other tabs query distinct sources.
      if (settings.isSmartViewsEnabled() && getState().sourceGroup == SourceGroup.ALL_DOCS) {
        requiresCustomCursorLoaderFlag = (getState().smartTab == SmartTab.COLLECTION ||
            getState().smartTab == SmartTab.TIME) ? true : false;
        switch (getState().smartTab) {
          case COLLECTION :
            sources = getState().sourceGroup.dbSources;
            columns = DocumentsRow.DISTINCT_SOURCE;
            break;
          case NAME :
            sources = getState().sourceGroup.dbSources;
            columns = DocumentsRow.DISTINCT_PREFIX_LETTER;
            break;
          default :
            sources = getState().sourceGroup.dbSources;
            columns = DocumentsRow.DISTINCT_SOURCE;
        }
        // In SQLite the boolean test sorts as 0 or 1 in ascending order. Rows with a non-empty _id
        // therefore come first, ordered by _id, and null or empty ids go last.
        sortBy = "_id is null or _id=''" +
            ", _id";
      } else {
        // Each classic sort ends with object_id, so rows that tie on the main key keep a stable
        // order between reloads.
        switch (getState().sort) {
          case BY_RECENT:
            sortBy = "last_touched desc" + ", object_id asc";
            break;
          case BY_NAME:
            sortBy = "sortable_name COLLATE LOCALIZED asc"
                + ", object_id asc";
            break;
          case BY_TYPE:
            sortBy = "extension asc"
                + ", sortable_name COLLATE LOCALIZED asc"
                + ", object_id asc";
            break;
          case BY_FOLDER:
            sortBy = "sortable_name COLLATE LOCALIZED asc"
            + ", object_id asc";
            break;
          default:
            throw new RuntimeException("onCreateLoader received unknown sort: " + getState().sort);
        }
      }

      // Builds a where clause that matches any of the source values and any of the location
      // values.
      QueryParts queryParts = QueryParts.builder()
          .addDisjunctiveClause("original_type", QueryParts.Operator.EQUALS, sources)
          .addDisjunctiveClause("location", QueryParts.Operator.EQUALS, locations)
          .build();

      // A special cursor is used to preserve the order of the source values.
      if (requiresCustomCursorLoaderFlag) {
        // The custom loader takes the adapter's collection list and tab, so the query built above
        // is not used on this path.
        loader = new SmartCursorLoader(this, smartViewAdapter.getCollectionList(), getState().smartTab);
      } else {
        loader = new CursorLoader(this, DocumentsProvider.DOCUMENTS_CONTENT_URI,
              columns, queryParts.whereClause, queryParts.whereArgs, sortBy);
      }
      endTraceSection();
      alreadyLoaded = false;
    }
    return loader;
  }

  private void expandAllChildren() {
    // Every group is expanded so its children are visible right after a load.
    for (int i = 0; i < smartViewAdapter.getGroupCount(); i++) {
      mDocsView.expandGroup(i);
    }
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor newCursor) {
    beginTraceSection("DocumentsActivity.onLoadFinished");
    LOG.trace("onLoadFinished: Count: {}", newCursor.getCount());
    if (settings.isSmartViewsEnabled() && getState().sourceGroup == SourceGroup.ALL_DOCS) {
      // The old groups' children cursors are released; each group reloads its children.
      smartViewAdapter.changeCursor(newCursor);
      expandAllChildren();
    } else {
      mAdapter.swapCursor(newCursor);
    }

    // An empty result disables bulk select. A non-empty result turns DISABLED into INACTIVE and
    // otherwise keeps the current mode, so an ACTIVE selection survives a reload.
    boolean noDocuments = newCursor.getCount() == 0;
    BulkSelectMode currentMode = libraryController.getBulkSelectMode();
    BulkSelectMode newMode = noDocuments
        ? BulkSelectMode.DISABLED
        : (currentMode == BulkSelectMode.DISABLED ? BulkSelectMode.INACTIVE : currentMode);
    if (newMode != currentMode) {
      libraryController.setBulkSelectMode(newMode);
    }

    // Update UI state for filling up the Full FTUE if entities have changed
    resetFtueState();

    FluidityMetrics.logAppStartFinish();
    if (isCloudLocation()) {
        FluidityMetrics.logSwitchToCloudEnd();
    }
    else {
        FluidityMetrics.logSwitchToDeviceEnd();
    }

    alreadyLoaded = true;

    endTraceSection();
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    LOG.trace("onLoaderReset");
    // Detaches the cursor from whichever adapter is active, matching the null test used elsewhere.
    if (mAdapter != null) {
      mAdapter.swapCursor(null);
    } else {
      smartViewAdapter.setGroupCursor(null);
    }
  }

  private void refreshLibraryHeaderView() {
    // The folder name is looked up off the UI thread. If there is no folder, or no name is found,
    // the header shows the source group filter; otherwise it shows the folder. Either way, the
    // current location is added.
    new AsyncTask<Void, Void, LibraryFilter>() {
      @Override
      protected LibraryFilter doInBackground(Void... voidArgs) {
        String folderName = inFolder() ? database.getDocumentName(getState().folderObjectId) : null;
        return (folderName == null
                ? LibraryFilter.forSource(getState().sourceGroup)
                : LibraryFilter.forFolder(folderName))
            .withLocation(getState().location);
      }
      @Override
      protected void onPostExecute(LibraryFilter filter) {
        libraryController.showFilter(filter);
        libraryController.showSort(getState().sort);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void setActiveSmartTab(SmartTab newSelection) {
    // The tabs update at once, while the state itself changes through the library intent handled
    // in onNewIntent and onResume.
    smartTabsView.refreshTabs(newSelection);
    smartTabsView.setCurrentTab(newSelection);
    startActivity(IntentFactory.newLibraryIntent(newSelection));
  }

  @Override
  public boolean onTouch(View gestureView, MotionEvent motionEvent) {
    gestureDetector.onTouchEvent(motionEvent);
    // Returning false leaves the touch unconsumed, so the view's normal scrolling and clicks still
    // happen.
    return false;
  }
}
