/*
 * Builds the side panel menu from the LeftPanelMenuGroup and LeftPanelMenuItem enums and publishes
 * the same entries to the CMS as ActionItems. It also dispatches selections to the injected
 * actions. createMenuDataSource makes each group a top-level entry and each item a child of its
 * group, skipping items whose boolean resource is false. updateCmsActionItemsAsync connects and
 * writes the entries from a background thread. Menu launches and CMS callbacks both reach the
 * private runAction, which maps a key back to its enum constant.
 */
package com.amazon.zico.adapter;

import amazon.widget.compound.sidepanelmenu.DataModel;
import amazon.widget.compound.sidepanelmenu.IDataSource;
import amazon.widget.compound.sidepanelmenu.MenuItem;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;

import com.amazon.kindle.cms.api.ActionItem;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.Callback;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.SortableName;
import com.amazon.kindle.cms.api.Update;
import com.amazon.zico.Constants;
import com.amazon.zico.action.ShowCollectionsAction;
import com.amazon.zico.action.ShowFtueAgainAction;
import com.amazon.zico.action.ShowHelpAction;
import com.amazon.zico.action.ShowLibraryAction;
import com.amazon.zico.action.ShowSettingsAction;
import com.amazon.zico.model.LeftPanelMenuGroup;
import com.amazon.zico.model.LeftPanelMenuItem;
import com.amazon.zico.model.SourceGroup;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MiscUtil;
import com.amazon.zico.util.ThreadUtil;
import com.google.common.base.Preconditions;

import dagger.Lazy;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * LeftPanelMenu adapter.
 *
 * Uses declarative menu items from LeftPanelMenuGroup and LeftPanelMenuItem.
 */
public class CmsMenuAdapter {
    private static final Logger LOG = LogUtil.getLogger(CmsMenuAdapter.class);
    /**
     * This value is the context of every ActionItem and the start of every key, so changing it
     * changes all keys shared by the menu and the CMS.
     */
    private static final String SIDEBAR_CMS_CONTEXT = "com.amazon.zico";
    /**
     * For example, the item SETTINGS gets the key "com.amazon.zico/SETTINGS", and runAction strips
     * this prefix to recover "SETTINGS".
     */
    private static final String SIDEBAR_CMS_ACTION_PREFIX = SIDEBAR_CMS_CONTEXT + "/";
    /**
     * Parsed once and passed to every ActionItem as its URI.
     */
    private static final Uri EMPTY_URI = Uri.parse("");

    @Inject
    Context context;

    @Inject
    Lazy<ShowLibraryAction> showLibraryAction;

    @Inject
    Lazy<ShowCollectionsAction> showCollectionsAction;

    @Inject
    Lazy<ShowSettingsAction> showSettingsAction;

    @Inject
    Lazy<ShowFtueAgainAction> showFtueAgainAction;

    @Inject
    Lazy<ShowHelpAction> showHelpAction;

    /**
     * Fields are filled by member injection after construction, so none of the methods work until
     * injectMembers has run.
     */
    public CmsMenuAdapter() {

    }

    public IDataSource createMenuDataSource() {
        return new IDataSource() {

            @Override
            public DataModel getDataModel() {
                // A fresh DataModel is built on every call, so each read reflects the current
                // boolean resources.
                DataModel dm = new DataModel();

                // Groups are added before items, so each parent id an item refers to is already in
                // the model.
                for (LeftPanelMenuGroup group : LeftPanelMenuGroup.values()) {
                    final MenuItem menuItem = createMenuItem(group);
                    dm.addOrUpdateMenuItem(menuItem);
                }

                for (LeftPanelMenuItem item : LeftPanelMenuItem.values()) {
                    /* Side Panel menu item will be displayed only if the boolean resource
                     * for that menu item is set to true.
                     */
                    if (item.useItemResId.isPresent()) {
                        // Items with an absent useItemResId are always added.
                        int resId = item.useItemResId.get();
                        boolean useItem = context.getResources().getBoolean(resId);
                        if (!useItem) {
                            continue;
                        }
                    }

                    final MenuItem menuItem = createMenuItem(item);
                    dm.addOrUpdateMenuItem(menuItem);
                }

                return dm;
            }

            @Override
            public void prime(String id) {
                // Only logs; nothing is loaded ahead of a launch.
                LOG.trace("IDataSource.prime: {}", id);
            }

            @Override
            public void launch(String id) {
                LOG.trace("IDataSource.launch: {}", id);
                // Menu ids use the same key format the CMS path uses, so a launch goes straight to
                // the private runAction and skips the public overload's key-length and verb
                // checks.
                runAction(id);
            }
        };
    }

    /**
     * Returns at once; the write happens later on AsyncTask.THREAD_POOL_EXECUTOR, because
     * updateCmsActionItemsSync starts with a background-thread check. Connection and sync failures
     * are only logged.
     */
    public void updateCmsActionItemsAsync() {
        CMSApi cmsApi = CMSApi.instance(context);
        try {
            cmsApi.connect(new CMSApi.ConnectionCallback() {
                @Override
                public void onConnect(CMSServer cmsServer) {
                    LOG.trace("updateActionItemsInCMS.onConnect");
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                updateCmsActionItemsSync(cmsServer);
                            } catch (CommunicationException e) {
                                LOG.error("Error while checking sync status", e);
                            }
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                @Override
                public void onConnectException(Throwable throwable) {
                    LOG.error("updateActionItemsInCMS.onConnectException", throwable);
                }

                @Override
                public void onDisconnect() {
                    LOG.trace("updateActionItemsInCMS.onDisconnect");
                }
            });
        } catch (CommunicationException e) {
            LOG.error("Error while checking sync status", e);
        }
    }

    /**
     * The key must be longer than the prefix, and only its length is checked, not its text. Only
     * the verb "open", in any case, runs the action; any other verb returns Success without doing
     * anything. For example, "com.amazon.zico/HELP" with "OPEN" shows help, while
     * "com.amazon.zico/" alone is not longer than the prefix and returns Failure.
     */
    public Callback.Result runAction(String key, String verb) {
        LOG.trace("runAction: key={}, verb={}", key, verb);

        Callback.Result rslt;

        if (key != null && key.length() > SIDEBAR_CMS_ACTION_PREFIX.length()) {
            if (verb.equalsIgnoreCase("open")) {
                rslt = runAction(key);
            } else {
                // Skip other actions
                LOG.warn("Skipping verb:" + verb);
                rslt = Callback.Result.Success;
            }
        } else {
            LOG.warn("Unknown ActionItem key: " + key);
            rslt = Callback.Result.Failure;
        }

        return rslt;
    }

    /**
     * beginSync and endSync bracket the whole update, and endSync runs from finally even when
     * beginUpdate throws. A CommunicationException from beginSync or beginUpdate propagates to the
     * caller, while a failed write of a single entry is logged and the loop continues.
     */
    private void updateCmsActionItemsSync(final CMSServer cmsServer) throws CommunicationException {
        LOG.trace("updateCmsActionItemsSync");
        ThreadUtil.checkBackgroundThread();

        cmsServer.beginSync(Constants.SIDEBAR_CMS_ACTIONS_SOURCE_URI);
        try {
            Update cmsUpdate = cmsServer.beginUpdate(Constants.SIDEBAR_CMS_ACTIONS_SOURCE_URI);
            for (LeftPanelMenuGroup group : LeftPanelMenuGroup.values()) {
                try {
                    final ActionItem ai = createActionItem(group);
                    cmsUpdate.updateItem(ai);
                } catch (CommunicationException ce) {
                    LOG.error("Failed to update group header " + group.name());
                }
            }

            // Unlike getDataModel, this loop checks no boolean resource, so every
            // LeftPanelMenuItem constant is written.
            for (LeftPanelMenuItem item : LeftPanelMenuItem.values()) {
                try {
                    final ActionItem ai = createActionItem(item);
                    cmsUpdate.updateItem(ai);
                } catch (CommunicationException ce) {
                    LOG.error("Failed to update ActionItem " + item.name());
                }
            }
            cmsUpdate.close();
            LOG.debug("CMS sync request complete");
        } finally {
            cmsServer.endSync(Constants.SIDEBAR_CMS_ACTIONS_SOURCE_URI);
        }
    }

    /**
     * Any exception returns Failure, including IllegalArgumentException from valueOf for an
     * unknown name, a failed checkState, or an error inside an action. A constant with no case
     * reaches default and also returns Failure.
     */
    private Callback.Result runAction(String key) {
        try {
            // For example, "com.amazon.zico/ALL_DOCS" gives "ALL_DOCS". A key shorter than the
            // prefix throws here, and the catch below turns that into Failure.
            final String keyEnum = key.substring(SIDEBAR_CMS_ACTION_PREFIX.length());
            final LeftPanelMenuItem menuItemDesc = LeftPanelMenuItem.valueOf(keyEnum);
            switch (menuItemDesc) {
                case ALL_DOCS:
                case MY_S2K_DOCS:
                case EMAIL_ATTACHMENTS:
                case WEB_DOWNLOADS:
                    // These four constants must carry a SourceGroup, which the library view uses
                    // to filter documents; an absent one throws and ends in Failure.
                    Preconditions.checkState(menuItemDesc.sourceGroup.isPresent());
                    SourceGroup sourceGroup = menuItemDesc.sourceGroup.get();
                    showLibraryAction.get().execute(sourceGroup);
                    break;
                case COLLECTIONS:
                    showCollectionsAction.get().execute();
                    break;
                case ADD_DOCS_TO_LIBRARY:
                    showFtueAgainAction.get().execute();
                    break;
                case SETTINGS:
                    showSettingsAction.get().execute();
                    break;
                case HELP:
                    showHelpAction.get().execute();
                    break;
                default:
                    LOG.warn("Unexpected value: {}", menuItemDesc);
                    return Callback.Result.Failure;
            }
        } catch (Exception e) {
            LOG.error("runAction: error processing key " + key, e);
            return Callback.Result.Failure;
        }
        return Callback.Result.Success;
    }

    private static String getGroupCMSKey(LeftPanelMenuGroup menuGroupDesc) {
        return SIDEBAR_CMS_ACTION_PREFIX + menuGroupDesc.name();
    }

    private static String getItemCMSKey(LeftPanelMenuItem menuItemDesc) {
        return SIDEBAR_CMS_ACTION_PREFIX + menuItemDesc.name();
    }

    private MenuItem createMenuItem(LeftPanelMenuGroup menuGroupDesc) {

        final Resources res = context.getResources();
        // The title is looked up through the current Resources on each call rather than cached.
        final String title = res.getString(menuGroupDesc.titleResId);
        final String cmsKey = getGroupCMSKey(menuGroupDesc);

        return new MenuItem(
            cmsKey,    // id
            null,      // no parent Id for a top-level menu item
            title,     // title
            menuGroupDesc.priority);
    }

    private MenuItem createMenuItem(LeftPanelMenuItem menuItemDesc) {

        final Resources res = context.getResources();
        final String title = res.getString(menuItemDesc.titleResId);

        final String cmsKey = getItemCMSKey(menuItemDesc);
        // The parent id is built from the item's menuGroup, which places the item under that
        // group's entry.
        final String groupCMSKey = getGroupCMSKey(menuItemDesc.menuGroup);

        return new MenuItem(
            cmsKey,        // id
            groupCMSKey,   // parent Id
            title,         // title
            menuItemDesc.priority);
    }

    /**
     * Mirrors the group's menu entry with the same id, title and priority. The title serves as
     * both display name and sort name and is tagged with the current language tag. Groups carry no
     * parent id.
     */
    private ActionItem createActionItem(LeftPanelMenuGroup menuGroupDesc) {

        final MenuItem mi = createMenuItem(menuGroupDesc);

        final ActionItem ai = new ActionItem(
            mi.getId(),
            new SortableName(mi.getTitle(), mi.getTitle(), MiscUtil.getLanguageTag()),
            SIDEBAR_CMS_CONTEXT,
            null,
            EMPTY_URI,
            mi.getPriority(),
            "."
        );

        return ai;
    }

    /**
     * Same as the group form, but passes the item's group key as the parent id.
     */
    private ActionItem createActionItem(LeftPanelMenuItem desc) {

        final MenuItem mi = createMenuItem(desc);

        final ActionItem ai = new ActionItem(
            mi.getId(),
            new SortableName(mi.getTitle(), mi.getTitle(), MiscUtil.getLanguageTag()),
            SIDEBAR_CMS_CONTEXT,
            mi.getParentId(),   // same as group cms-key
            EMPTY_URI,
            mi.getPriority(),
            "."
        );

        return ai;
    }
}
