/*
 * Maps listing objects to their object ids without building a new collection.
 */
package com.amazon.zico.util;

import com.amazon.zico.model.DocsListingObject;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;

public final class TransformUtil
{

    /*
     * Constructor needs to be private to prevent instantiation
     */
    private TransformUtil()
    {
    }

    public static Iterable<String> docsListingObjectsToObjectIds(final Iterable<DocsListingObject> docsListingObjects)
    {
        // Iterables.transform returns a lazy view: getObjectId runs on each pass, and changes to
        // the source show up in the view.
        return Iterables.transform(docsListingObjects, new Function<DocsListingObject, String>() {
            @Override
            public String apply(final DocsListingObject docsListingObject)
            {
                return docsListingObject.getObjectId();
            }
        });
    }
}
