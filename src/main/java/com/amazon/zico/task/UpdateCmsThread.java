/*
 * Pushes one batch of document changes to the CMS on its own thread: removals first, then renames,
 * then updates. The adapter is created in the constructor on the caller's thread. The three
 * collections are kept by reference and read only when run executes.
 */
package com.amazon.zico.task;

import android.content.Context;

import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.util.LogUtil;

import java.util.Collection;

import org.slf4j.Logger;

public class UpdateCmsThread extends Thread {
	private static final Logger LOG = LogUtil.getLogger(UpdateCmsThread.class);

	private final LegacyCmsAdapter adapter;
	private final Collection<DocumentsRow> itemsToUpdate;
	private final Collection<DocumentsRow> itemsToRemove;
	private final Collection<DocumentsRow> itemsToRename;

	public UpdateCmsThread(Context context,	Collection<DocumentsRow> itemsToUpdate, Collection<DocumentsRow> itemsToRemove, Collection<DocumentsRow> itemsToRename) {
		this.adapter = LegacyZicoApplication.from(context).createCmsAdapter();
		this.itemsToUpdate = itemsToUpdate;
		this.itemsToRemove = itemsToRemove;
		this.itemsToRename = itemsToRename;
	}

	@Override
	public void run() {
		// An empty collection skips its adapter call.
		if (itemsToRemove.size() > 0) {
		    adapter.removeFromCms(itemsToRemove);
		}

		if (itemsToRename.size() > 0) {
		    adapter.updateItemsWithRename(itemsToRename);
		}

		if (itemsToUpdate.size() > 0) {
		    // Icons for the whole update batch are written to disk before the items are updated in
		    // the CMS.
		    adapter.writeIconsToDiskBatch(itemsToUpdate);
		    adapter.updateItemsInCms(itemsToUpdate);
		}
	}
}
