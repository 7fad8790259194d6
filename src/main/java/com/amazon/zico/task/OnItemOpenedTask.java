/*
 * Runs the OnItemOpenedHelper steps for a single document inside an ExceptionTask.
 */
package com.amazon.zico.task;

import android.content.ContentResolver;
import android.content.Context;

import com.amazon.clouddrive.task.ExceptionTask;
import com.amazon.zico.model.DocsListingObject;

import java.lang.ref.WeakReference;

public class OnItemOpenedTask extends ExceptionTask<DocsListingObject, Void> {
	/**
	 * Held weakly so a pending task does not keep the resolver alive; once it is collected,
	 * executeSync receives null.
	 */
	private final WeakReference<ContentResolver> resolverRef;
	private final Context appContext;

	public OnItemOpenedTask(ContentResolver resolver, Context appContext) {
		this.resolverRef = new WeakReference<>(resolver);
		this.appContext = appContext;
	}

	@Override
	protected void doOrDoNot(DocsListingObject... docsListingObjects) {
		// A call with zero documents, or with more than one, does nothing.
		if (docsListingObjects.length == 1) {
			DocsListingObject docsListingObject = docsListingObjects[0];
			ContentResolver resolver = resolverRef.get();
			OnItemOpenedHelper.executeSync(resolver, appContext, docsListingObject);
		}
	}
}
