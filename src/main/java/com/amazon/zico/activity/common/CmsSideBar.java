/*
 * Builds the side-panel menu and mirrors the same entries into CMS as action items, then turns a
 * selected entry back into a command. Both paths derive entries from the two enums: each group
 * becomes a top-level item and each item becomes a child whose parent id is its group's key, all
 * keyed as prefix plus constant name. Dispatch strips the prefix and looks the rest up by enum
 * name, so key format and constant names must stay matched. CMS sync is bracketed by beginSync and
 * endSync on one fixed source URI.
 */
package com.amazon.zico.activity.common;

import amazon.widget.SidePanel;
import amazon.widget.compound.sidepanelmenu.DataModel;
import amazon.widget.compound.sidepanelmenu.IDataSource;
import amazon.widget.compound.sidepanelmenu.MenuItem;
import amazon.widget.compound.sidepanelmenu.SidePanelMenu;

import android.content.res.Resources;
import android.net.Uri;

import com.amazon.clouddrive.cms.AbstractCmsCallback;
import com.amazon.kindle.cms.api.ActionItem;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.Callback;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.SortableName;
import com.amazon.kindle.cms.api.Update;
import com.amazon.zico.Constants;
import com.amazon.zico.R;
import com.amazon.zico.Source;
import com.amazon.zico.Utils;
import com.amazon.zico.ZicoApplication;

import org.slf4j.Logger;

/**
 * 
 * Set of utility methods to work with CMS side-bars
 *
 */
public class CmsSideBar {
  /** All Side-Bar related code should use this prefix (i.e. creating ActionItems) */
  public static final String SIDEBAR_CMS_CONTEXT = "com.amazon.zico";
  /**
   * Separates the context from the enum name in every key, giving keys such as
   * "com.amazon.zico/AllDocs"; its length (16) is what dispatch strips.
   */
  private static final String SIDEBAR_CMS_ACTION_PREFIX = SIDEBAR_CMS_CONTEXT + "/";
  private static final Logger LOG = Utils.getLogger(CmsSideBar.class);
  /**
   * Identifies the CMS source that holds the side-bar action items; the same URI is passed to
   * beginSync, beginUpdate and endSync.
   */
  public static final Uri SIDEBAR_CMS_ACTIONS_SOURCE_URI = Uri.parse(SIDEBAR_CMS_CONTEXT + ".ACTION_ITEMS");

  /**
   * Creates the side-panel menu, sets its data source and puts it into the given panel.
   */
  public static void initializeSidePanel(final SidePanel panel) {
    LOG.info("Initializing CMS side-panel");
    // The menu is built against the application context, gets its data source, and only then
    // becomes the panel's content.
    final SidePanelMenu sidePanelMenu = new SidePanelMenu(ZicoApplication.getInstance(), panel);
    sidePanelMenu.setDataSource(createMenuDataSource());
    panel.setContent(sidePanelMenu);
  }

  private static IDataSource createMenuDataSource() {
    return new IDataSource() {

      @Override
      public void prime(final String id) {
      }

      @Override
      public void launch(final String id) {
        // Goes straight to the one-argument runAction, so the id must already be a full prefixed
        // key and no verb filtering applies.
        runAction(id);
      }

      @Override
      public DataModel getDataModel() {
        // A new model is built on every call; groups are added before items, so each parent key is
        // already present when a child naming it is added.
        final DataModel model = new DataModel();

        // group headers
        for (final MenuGroupDesc groupDesc : MenuGroupDesc.values()) {
          final MenuItem item = createMenuItem(groupDesc);
          model.addOrUpdateMenuItem(item);
        }
        // items
        for (final MenuItemDesc itemDesc : MenuItemDesc.values()) {
          final MenuItem item = createMenuItem(itemDesc);
          model.addOrUpdateMenuItem(item);
        }

        return model;
      }
    };
  }

  /**
   * The lock covers the connect request; the sync itself runs in onConnect. Communication errors
   * from connecting or syncing are logged at debug level and not rethrown.
   */
  public static synchronized void updateActionItemsInCMS() {
    final CMSApi cmsApi = CMSApi.instance(ZicoApplication.getInstance());
    try {
      cmsApi.connect(new AbstractCmsCallback() {
        @Override
        public void onConnect(final CMSServer server) {
          try {
            syncActionItemsInCms(server);
          } catch (CommunicationException e) {
            LOG.debug("Error while checking sync status", e);
          }
        }
      });
    } catch (CommunicationException e) {
      LOG.debug("Error while checking sync status", e);
    }
  }

  private static void syncActionItemsInCms(final CMSServer server) throws CommunicationException {
    LOG.info("Starting full CMS action items sync, language tag: {}", Utils.getLanguageTag());

    // Update must happen inside the sync bracket; the finally block ends the sync even when
    // beginUpdate or close throws.
    server.beginSync(SIDEBAR_CMS_ACTIONS_SOURCE_URI);
    try {
      final Update cmsUpdate = server.beginUpdate(SIDEBAR_CMS_ACTIONS_SOURCE_URI);

      // update group header items
      for (final MenuGroupDesc group : MenuGroupDesc.values()) {
        // Each item has its own try, so one failed updateItem is logged and the rest are still
        // sent.
        try {
          final ActionItem ai = createActionItem(group);
          cmsUpdate.updateItem(ai);
        } catch (CommunicationException ex) {
          LOG.error("Failed to update group header " + group.name());
        }
      }

      // update item
      for (final MenuItemDesc item : MenuItemDesc.values()) {
        try {
          final ActionItem ai = createActionItem(item);
          cmsUpdate.updateItem(ai);
        } catch (CommunicationException ex) {
          LOG.error("Failed to update ActionItem " + item.name());
        }
      }

      // If close throws, endSync still runs and the exception reaches the catch in onConnect.
      cmsUpdate.close();
      LOG.debug("CMS sync request complete");
    } finally {
      server.endSync(SIDEBAR_CMS_ACTIONS_SOURCE_URI);
    }
  }

  private static String getGroupCMSKey(final MenuGroupDesc group) {
    // For example Library gives "com.amazon.zico/Library", the parent id used by its items.
    return SIDEBAR_CMS_ACTION_PREFIX + group.name();
  }

  private static String getItemCMSKey(final MenuItemDesc item) {
    return SIDEBAR_CMS_ACTION_PREFIX + item.name();
  }

  private static MenuItem createMenuItem(final MenuGroupDesc group) {
    final Resources resources = ZicoApplication.getInstance().getResources();
    String title = null;
    int priority = 0;

    // Only the listed groups get a title and priority; a group constant without a case here would
    // produce a null title and priority 0.
    switch (group) {
      case Library:
        title = resources.getString(R.string.library);
        priority = 1;
        break;
      case About:
        title = resources.getString(R.string.about);
        priority = 2;
        break;
    }

    final String cmsKey = getGroupCMSKey(group);
    // A null parent id marks this as a top-level group entry.
    return new MenuItem(cmsKey, null, title, priority);
  }

  private static MenuItem createMenuItem(final MenuItemDesc item) {
    final Resources resources = ZicoApplication.getInstance().getResources();
    final String title = resources.getString(item.titleResId);
    final String cmsKey = getItemCMSKey(item);
    final String groupCMSKey = getGroupCMSKey(item.getGroup());
    // For example Settings gives key "com.amazon.zico/Settings", parent "com.amazon.zico/About",
    // priority 7.
    return new MenuItem(cmsKey, groupCMSKey, title, item.priority);
  }

  private static ActionItem createActionItem(final MenuGroupDesc group) {
    final MenuItem menuItem = createMenuItem(group);
    // The title is used as both display and sort name, tagged with the current language; groups
    // pass a null parent.
    return new ActionItem(menuItem.getId(), new SortableName(menuItem.getTitle(), menuItem.getTitle(),
        Utils.getLanguageTag()), SIDEBAR_CMS_CONTEXT, null, Constants.EMPTY_URI,
        menuItem.getPriority(), ".");
  }

  private static ActionItem createActionItem(final MenuItemDesc desc) {
    final MenuItem item = createMenuItem(desc);
    return new ActionItem(item.getId(), new SortableName(item.getTitle(), item.getTitle(), Utils.getLanguageTag()),
        SIDEBAR_CMS_CONTEXT, item.getParentId(), Constants.EMPTY_URI,
        item.getPriority(), ".");
  }

  public static Callback.Result runAction(final String callbackKey, final String verb) {
    LOG.info("Run CMS Action: " + callbackKey + " verb:" + verb);
    Callback.Result result;

    // Rejects null and keys no longer than the prefix: "com.amazon.zico/" has 16 characters and
    // fails, while "com.amazon.zico/Help" passes.
    if (callbackKey == null || callbackKey.length() <= SIDEBAR_CMS_ACTION_PREFIX.length()) {
      LOG.error("Unknown ActionItem key: " + callbackKey);

      result = Callback.Result.Failure;
    } else if (!verb.equalsIgnoreCase("open")) {
      LOG.debug("Skipping verb:" + verb);

      result = Callback.Result.Success;
    } else {
      result = runAction(callbackKey);
    }

    return result;
  }

  private static Callback.Result runAction(final String callbackKey) {
    // Strips the 16-character prefix, so "com.amazon.zico/Help" becomes "Help".
    final String itemKey = callbackKey.substring(SIDEBAR_CMS_ACTION_PREFIX.length());
    Callback.Result result = Callback.Result.Success;
    try {
      // valueOf throws for names not in MenuItemDesc, including group keys such as "Library"; the
      // catch below turns that into Failure.
      final MenuItemDesc menuItem = MenuItemDesc.valueOf(itemKey);
      switch (menuItem) {
        case AllDocs:
          CmsSideBarCommands.showDocumentsList(Source.ALL_DOCS);
          break;
        case WebDownloads:
          CmsSideBarCommands.showDocumentsList(Source.WEB_DOWNLOADS);
          break;
        case MySendToKindleDocs:
          CmsSideBarCommands.showDocumentsList(Source.MY_S2K_DOCS);
          break;
        case EmailAttachments:
          CmsSideBarCommands.showDocumentsList(Source.EMAIL_ATTACHMENTS);
          break;
        case Settings:
          CmsSideBarCommands.launchSettings();
          break;
        case Collections:
          CmsSideBarCommands.launchCollections();
          break;
        case AddDocsToLibrary:
          CmsSideBarCommands.launchFtueShowAgain();
          break;
        case Help:
          CmsSideBarCommands.launchHelp();
          break;
        // Reached only by a constant added to MenuItemDesc without a case here, since all eight
        // current constants are handled.
        default:
          // should not happen
          LOG.warn("Not supported CMS action item: " + menuItem);
          result = Callback.Result.Failure;
          break;
      }
    } catch (Exception e) {
      LOG.error("Failed to process action item: " + itemKey, e);
      result = Callback.Result.Failure;
    }
    return result;
  }

  /**
   * Constant names are the key suffixes, so renaming one changes its CMS key and breaks lookups of
   * the old key.
   */
  private enum MenuGroupDesc {
    Library,
    About
  }

  /**
   * These items need to be in sync with string resources (i.e. titleResId)
   */
  private enum MenuItemDesc {
    /**
     * Priorities 1 to 8 order items across both groups; group header priorities are set separately
     * in createMenuItem.
     */
    AllDocs(MenuGroupDesc.Library, R.string.all_docs, 1),
    Collections(MenuGroupDesc.Library, R.string.collections, 2),
    MySendToKindleDocs(MenuGroupDesc.Library, R.string.my_s2k_docs, 3),
    EmailAttachments(MenuGroupDesc.Library, R.string.email_attachments, 4),
    WebDownloads(MenuGroupDesc.Library, R.string.web_downloads, 5),
    AddDocsToLibrary(MenuGroupDesc.About, R.string.ftue_add_docs, 6),
    Settings(MenuGroupDesc.About, R.string.settings, 7),
    Help(MenuGroupDesc.About, R.string.help, 8);

    private final MenuGroupDesc group;
    private final int titleResId;
    private final int priority;

    private MenuItemDesc(MenuGroupDesc group, int titleResId, int priority) {
      this.group = group;
      this.titleResId = titleResId;
      this.priority = priority;
    }

    public MenuGroupDesc getGroup() {
      return group;
    }
  }
}
