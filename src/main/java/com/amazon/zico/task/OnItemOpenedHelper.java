/*
 * Records that a document was opened. It stores the current time in the local database, notifies
 * observers of the documents content URI, and, for cloud-drive files, adds the item to the
 * carousel through a newly created CMS adapter.
 */
package com.amazon.zico.task;

import android.content.ContentResolver;
import android.content.Context;

import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.provider.DocumentsProvider;
import com.amazon.zico.util.LogUtil;

import java.util.Date;

import org.slf4j.Logger;

public class OnItemOpenedHelper {
	private static final Logger LOG = LogUtil.getLogger(OnItemOpenedHelper.class);

	/**
	 * Multi-step item-opened event:
	 * - update local DB
	 * - update Carousel.
	 */
	public static void executeSync(ContentResolver resolver, Context appContext, DocsListingObject docsListingObject) {
		Date now = new Date();

		DatabaseImpl.getInstance().setDocOpenedTime(docsListingObject, now);

		// The resolver can be null, for example when the weak reference in OnItemOpenedTask has
		// been cleared; the notification is then skipped.
		if (resolver != null) {
			resolver.notifyChange(DocumentsProvider.DOCUMENTS_CONTENT_URI, null);
		}

		if (docsListingObject instanceof CloudDriveFile) {
			LegacyZicoApplication.from(appContext).createCmsAdapter().addToCarousel(docsListingObject.getObjectId(), true);
		}
	}

	private OnItemOpenedHelper() {}
}
