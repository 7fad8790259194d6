/*
 * Bridges UI events from the event bus to the library views. Each @Subscribe method reacts to one
 * event type, mostly by forwarding it to the action or tab adapters. The controller's own state is
 * the bulk select mode and whether the contextual action bar is showing. setBulkSelectMode and the
 * long-press, action-click and selection handlers keep the header view and library view in step
 * with that state. Applicable document actions are worked out asynchronously by
 * getApplicableActions, which loads metadata for the selection and filters the possible actions,
 * and callbacks pass the results to the header. Swipe gestures move between smart tabs by posting
 * a tab selection event back to the bus.
 */
package com.amazon.zico.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.amazon.zico.action.DocumentAction;
import com.amazon.zico.action.DocumentActions;
import com.amazon.zico.adapter.LibraryActionAdapter;
import com.amazon.zico.adapter.TabActionAdapter;
import com.amazon.zico.event.ActionClickEvent;
import com.amazon.zico.event.BulkSelectModeChangeEvent;
import com.amazon.zico.event.CreateDocumentEvent;
import com.amazon.zico.event.DocumentClickEvent;
import com.amazon.zico.event.DocumentLongClickEvent;
import com.amazon.zico.event.DocumentSelectionChangeEvent;
import com.amazon.zico.event.GestureEvent;
import com.amazon.zico.event.LocationChangeEvent;
import com.amazon.zico.event.NavigateBackEvent;
import com.amazon.zico.event.SortChangeEvent;
import com.amazon.zico.event.TabSelectionChangeEvent;
import com.amazon.zico.manager.DocumentMetadataManager;
import com.amazon.zico.manager.SettingsManager;
import com.amazon.zico.model.BulkSelectMode;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentMetadata;
import com.amazon.zico.model.Gesture;
import com.amazon.zico.model.LibraryFilter;
import com.amazon.zico.model.SmartTab;
import com.amazon.zico.model.Sort;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MainThreadFutureCallback;
import com.amazon.zico.util.TransformUtil;
import com.amazon.zico.view.LibraryHeaderView;
import com.amazon.zico.view.LibraryView;
import com.amazon.zico.view.SidePanelView;
import com.amazon.zico.view.SmartTabsView;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.squareup.otto.Subscribe;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;

public class LibraryController extends DomainController {
    private static final Logger LOG = LogUtil.getLogger(LibraryController.class);
    @Inject
    LibraryView libraryView;
    @Inject
    LibraryHeaderView libraryHeaderView;
    @Inject
    SidePanelView sidePanelView;
    @Inject
    SmartTabsView smartTabsView;
    @Inject
    LibraryActionAdapter libraryActionAdapter;
    @Inject
    TabActionAdapter tabActionAdapter;
    @Inject
    Context context;

    @Inject DocumentActions documentActions;
    @Inject DocumentMetadataManager documentMetadataManager;
    @Inject ListeningExecutorService executor;
    @Inject SettingsManager settingsManager;

    /**
     * Holds the lookups started for selection changes that have not yet finished. Only
     * onDocumentSelectionChange adds to it, and that handler's callbacks remove each future once
     * it succeeds, fails or is cancelled.
     */
    private final List<ListenableFuture<List<DocumentAction>>> runningSelectionChangeFutures = new LinkedList<>();
    /**
     * Selection changes are ignored while this is false. It becomes true on a bulk-select event
     * for ACTIVE or when the lookup in showContextualActionBar succeeds. It becomes false in
     * hideContextualActionBar or on a bulk-select event for any other mode.
     */
    private boolean showingContextualActionBar;
    /**
     * Starts as DISABLED. Long presses only act in INACTIVE mode, so something must move the mode
     * to INACTIVE before a long press can start bulk selection.
     */
    private BulkSelectMode bulkSelectMode = BulkSelectMode.DISABLED;

    @Override
    public void onFirstInit() {
        super.onFirstInit();
    }

    @Subscribe
    public void onSortChange(SortChangeEvent sortChangeEvent) {
        LOG.trace("onSortChange: {}", sortChangeEvent.newValue);
        libraryActionAdapter.setSort(sortChangeEvent.newValue);
    }

    @Subscribe
    public void onLocationChange(LocationChangeEvent locationChangeEvent) {
        LOG.trace("onLocationChange: {}", locationChangeEvent.newValue);
        libraryActionAdapter.setLocation(locationChangeEvent.newValue);
    }

    @Subscribe
    public void onNavigateBack(NavigateBackEvent navigateBackEvent) {
        LOG.trace("onNavigateBack");
        libraryActionAdapter.navigateBack();
    }

    @Subscribe
    public void onCreateDocument(CreateDocumentEvent createDocumentEvent) {
        LOG.trace("onCreateDocument");
        // The intent carries a custom action and no data URI, only the MIME type from the event,
        // so Android resolves it by action and type.
        Intent intent = new Intent("com.amazon.docs.ACTION_NEW_DOCUMENT");
        intent.setDataAndType(null, createDocumentEvent.getMimetype().toString());
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called on a Context that
        // is not an Activity, and nothing here guarantees the injected Context is one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // If no activity can handle the intent, the error is logged and the event has no
            // further effect.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.error("Unable to start new activity for creating document.", e);
        }
    }

    @Subscribe
    public void onBulkSelectModeChange(BulkSelectModeChangeEvent bulkSelectModeChangeEvent) {
        LOG.trace("onBulkSelectModeChange: {}", bulkSelectModeChangeEvent.newValue);
        // The flag is set before setBulkSelectMode runs. For ACTIVE, the bar counts as showing
        // straight away. For any other mode the flag is already false, so hideContextualActionBar
        // inside setBulkSelectMode skips the header and view calls, and only setBulkSelectMode's
        // own exitBulkSelectMode call reaches the library view.
        showingContextualActionBar = bulkSelectModeChangeEvent.newValue == BulkSelectMode.ACTIVE;
        setBulkSelectMode(bulkSelectModeChangeEvent.newValue);
    }

    @Subscribe
    public void onDocumentClick(DocumentClickEvent documentClickEvent) {
        LOG.trace("onDocumentClick: {}", documentClickEvent);
        libraryActionAdapter.onDocumentClick(documentClickEvent);
    }

    @Subscribe
    public void onDocumentLongClick(DocumentLongClickEvent documentLongClickEvent) {
        LOG.trace("onDocumentLongClick: {}", documentLongClickEvent);
        // Only a long press in INACTIVE mode starts bulk selection, with the pressed document as
        // the initial selection; in DISABLED or ACTIVE mode the press is logged and ignored.
        if (bulkSelectMode == BulkSelectMode.INACTIVE) {
            setBulkSelectMode(BulkSelectMode.ACTIVE, Optional.of(documentLongClickEvent.tag.getDocsListingObject()));
        } else {
            LOG.trace("Bulk select mode is {}, ignoring long press", bulkSelectMode);
        }
    }

    @Subscribe
    public void onActionClick(ActionClickEvent actionClickEvent) {
        LOG.trace("onActionClick: {}", actionClickEvent);
        // The event's item id is matched against the known actions, and an unknown id does
        // nothing.
        Optional<DocumentAction> action = documentActions.findAction(actionClickEvent.itemId);
        if (action.isPresent()) {
            // The action runs on the library view's current selection, not only on one clicked
            // item. The bar is hidden afterwards, which also takes the library view out of bulk
            // select mode if the bar was showing.
            ImmutableList<DocsListingObject> selection = libraryView.getSelection();
            action.get().executeFor(selection);
            hideContextualActionBar();
        } else {
            LOG.trace("DocumentAction not found, skipping");
        }
    }

    @Subscribe
    public void onDocumentSelectionChange(final DocumentSelectionChangeEvent documentSelectionChangeEvent) {
        LOG.trace("onDocumentSelectionChange: {} items; {} selection change futures running", documentSelectionChangeEvent.newValue.size(), runningSelectionChangeFutures.size());
        // When the contextual bar is not showing there is nothing to update, so no lookup is
        // started.
        if (!showingContextualActionBar) return;
        // Only the latest selection matters, so drop lookups still running for older ones.
        for (ListenableFuture<?> future : runningSelectionChangeFutures) {
            LOG.trace("Canceling {}", future);
            future.cancel(true);
        }
        // The list is cleared after cancelling, so when the older futures' failure callbacks later
        // remove their entries, those removals find nothing.
        runningSelectionChangeFutures.clear();

        // For example, if selections of 1 and then 2 documents arrive in quick succession, the
        // second event cancels future A and the list then holds only B. A's onFailureImpl logs at
        // trace level because A is cancelled, and only B's result updates the header.
        final ListenableFuture<List<DocumentAction>> future = getApplicableActions(documentSelectionChangeEvent.newValue);
        runningSelectionChangeFutures.add(future);
        Futures.addCallback(future, new MainThreadFutureCallback<List<DocumentAction>>() {
            @Override
            public void onSuccessImpl(List<DocumentAction> actions) {
                LOG.trace("onDocumentSelectionChange.onSuccessImpl");
                // The header shows the filtered actions together with the size of the selection
                // carried by this event, not the library view's current selection.
                libraryHeaderView.setDisplayedActions(ImmutableList.copyOf(actions));
                libraryHeaderView.setDocumentsSelected(documentSelectionChangeEvent.newValue.size());
                runningSelectionChangeFutures.remove(future);
            }

            @Override
            public void onFailureImpl(Throwable t) {
                // Cancellation by a newer selection also arrives here, so it is separated from a
                // real failure and logged only at trace level.
                if (future.isCancelled()) {
                    LOG.trace("onDocumentSelectionChange future cancelled: {}", future);
                } else {
                    LOG.warn("onDocumentSelectionChange future failed: future={}, throwable={}", future, t);
                }
                runningSelectionChangeFutures.remove(future);
            }
        }, executor);
    }

    @Subscribe
    public void onTabSelectionChange(TabSelectionChangeEvent tabSelectionChangeEvent) {
        LOG.trace("onTabSelectionChange: {}", tabSelectionChangeEvent.newValue);
        tabActionAdapter.setActiveSmartTab(tabSelectionChangeEvent.newValue);
    }

    public BulkSelectMode getBulkSelectMode() {
        return bulkSelectMode;
    }

    public void setBulkSelectMode(BulkSelectMode mode) {
        // Shorthand with no initially selected document, which every mode accepts.
        setBulkSelectMode(mode, Optional.<DocsListingObject>absent());
    }

    public void setBulkSelectMode(BulkSelectMode mode, Optional<DocsListingObject> selectedDoc) {
        LOG.trace("setBulkSelectMode: mode={} (was {}), selectedDoc={}", mode, bulkSelectMode, selectedDoc);
        // Any mode other than DISABLED needs the library view's consent. When consent is refused,
        // the method returns before any other check, so a disallowed selectedDoc is not rejected
        // either.
        if (mode != BulkSelectMode.DISABLED && !libraryView.isBulkSelectModeAllowed()) {
            LOG.trace("Bulk select mode is not allowed ({}), ignoring", mode);
            return;
        }
        if (mode == BulkSelectMode.ACTIVE) {
            // ok
        } else {
            // Only ACTIVE may carry a selected document. This check runs before the unchanged-mode
            // check, so passing a document with INACTIVE throws even when the mode is already
            // INACTIVE.
            Preconditions.checkArgument(!selectedDoc.isPresent(), "Mode does not support selection");
        }
        if (bulkSelectMode == mode) {
            LOG.trace("Bulk select mode not changed ({}), ignoring", mode);
            return;
        }
        // The header, the contextual bar and the library view are updated in that order.
        // bulkSelectMode is stored last, so the old value is still in place during these calls.
        libraryHeaderView.showBulkSelectMode(mode);
        if (mode == BulkSelectMode.ACTIVE) {
            showContextualActionBar(selectedDoc);
        } else {
            hideContextualActionBar();
        }
        if (mode == BulkSelectMode.ACTIVE) {
            // An absent document, or one whose object id is null, enters bulk select mode with
            // nothing preselected.
            final Optional<String> selectedObjectId = getOptionalObjectId(selectedDoc);
            libraryView.enterBulkSelectMode(selectedObjectId);
        } else {
            libraryView.exitBulkSelectMode();
        }
        bulkSelectMode = mode;
    }

    /**
     * The header receives the whole filter, while the side panel receives only the filter's
     * location.
     */
    public void showFilter(LibraryFilter filter) {
        libraryHeaderView.showFilter(filter);
        sidePanelView.showLocation(filter.getLocation());
    }

    public void showSort(Sort sort) {
        libraryHeaderView.showSort(sort);
        sidePanelView.showSort(sort);
    }

    void showContextualActionBar(Optional<DocsListingObject> selectedDoc) {
        LOG.trace("showContextualActionBar: {}", selectedDoc);
        Preconditions.checkNotNull(selectedDoc);
        // The lookup covers only the long-pressed document, or nothing at all; with nothing,
        // getApplicableActions returns an already completed empty list.
        ListenableFuture<List<DocumentAction>> future = getApplicableActions(
                selectedDoc.isPresent() ? ImmutableList.of(selectedDoc.get()) : ImmutableList.<DocsListingObject>of());
        Futures.addCallback(future, new MainThreadFutureCallback<List<DocumentAction>>() {
            @Override
            public void onSuccessImpl(List<DocumentAction> actions) {
                LOG.trace("showContextualActionBar.onSuccess");
                libraryHeaderView.showContextualActionBar(ImmutableList.copyOf(actions));
                // The count shown comes from the library view's selection at the moment the lookup
                // completes, not from selectedDoc.
                libraryHeaderView.setDocumentsSelected(libraryView.getSelection().size());
                // The flag becomes true only after a successful lookup. On failure the bar is not
                // shown and the flag keeps its earlier value.
                showingContextualActionBar = true;
            }

            @Override
            public void onFailureImpl(Throwable t) {
                LOG.warn("showContextualActionBar.onFailure", t);
            }
        });
    }

    void hideContextualActionBar() {
        // The header and library view are touched only if the bar was showing, but the flag is
        // cleared in every case.
        if (showingContextualActionBar) {
            libraryHeaderView.hideContextualActionBar();
            libraryView.exitBulkSelectMode();
        }
        showingContextualActionBar = false;
    }

    ListenableFuture<List<DocumentAction>> getApplicableActions(
            ImmutableList<DocsListingObject> selection) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("getApplicableActions: {} items", selection.size());
        }
        ListenableFuture<List<DocumentAction>> result;
        // An empty selection gets an already completed empty list, and no metadata lookup is made.
        if (selection.isEmpty()) {
            List<DocumentAction> actions = ImmutableList.of();
            result = Futures.immediateFuture(actions);
        } else {
            // The possible actions are read once here, before the metadata arrives, and the
            // filtering transform runs on the injected executor.
            final ImmutableCollection<DocumentAction> possibleActions = documentActions.getPossibleActions();
            Iterable<String> objectIds = TransformUtil.docsListingObjectsToObjectIds(selection);
            ListenableFuture<List<DocumentMetadata>> metadata = documentMetadataManager.getMetadata(objectIds);
            result = Futures.transform(metadata, new Function<List<DocumentMetadata>, List<DocumentAction>>() {
                @Override
                public List<DocumentAction> apply(List<DocumentMetadata> metadataList) {
                    LOG.trace("apply: {} items", metadataList.size());
                    List<DocumentAction> applicableActions = new LinkedList<>();
                    for (DocumentAction action : possibleActions) {
                        // Each action is asked once about the whole metadata list rather than once
                        // per document, so it decides for the selection as a whole. The result
                        // keeps the order of possibleActions; for example, three possible actions
                        // give three appliesTo calls, whatever the size of the selection.
                        if (action.appliesTo(metadataList)) {
                            applicableActions.add(action);
                        }
                    }
                    return applicableActions;
                }
            }, executor);
        }
        return result;
    }

    private static Optional<String> getOptionalObjectId(Optional<DocsListingObject> doc) {
        Preconditions.checkNotNull(doc);
        // An absent document stays absent; a present document gives its object id, or absent if
        // that id is null.
        return Optional.fromNullable(doc.isPresent() ? doc.get().getObjectId() : null);
    }

    @Subscribe
    public void onGesture(GestureEvent gestureEvent) {
        LOG.trace("onGesture: {}", gestureEvent);
        // Swipes change tabs only when smart views are enabled in settings, and gestures other
        // than the two swipes are ignored.
        if (settingsManager.isSmartViewsEnabled()) {
            Gesture gesture = gestureEvent.gesture;
            int tabsCount = smartTabsView.getCount();
            int tabLocation = smartTabsView.getCurrentTabIndex();
            // SWIPE_LEFT moves to the next tab and SWIPE_RIGHT to the previous one, staying within
            // 0 to count minus 1. With 3 tabs, a left swipe on index 2 or a right swipe on index 0
            // does nothing, while a left swipe on index 0 selects index 1.
            if (gesture == Gesture.SWIPE_LEFT) {
                if (tabLocation < tabsCount - 1) {
                    tabLocation++;
                    resetActiveTab(tabLocation);
                }
            } else if (gesture == Gesture.SWIPE_RIGHT) {
                if (tabLocation > 0) {
                    tabLocation--;
                    resetActiveTab(tabLocation);
                }
            }
        }
    }

    private void resetActiveTab(int tabLocation) {
        // The tab is not set here. It changes only when a subscriber to the posted event, such as
        // onTabSelectionChange, passes the tab on to the tab adapter.
        SmartTab newSelection = smartTabsView.getSmartTab(tabLocation);
        TabSelectionChangeEvent tabSelectionChangeEvent = new TabSelectionChangeEvent(newSelection);
        // Post the update to project forward the change.
        bus.post(tabSelectionChangeEvent);
    }
}
