/*
 * Builds a map from object id to listing object, leaving out each object whose ASIN is in the
 * given set.
 */
package com.amazon.zico.util;

import com.amazon.zico.model.DocsListingObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Utility methods for {@link DocsListingObject}-s.
 */
public final class DocListingObjectUtil {
    private static final Logger LOG = LogUtil.getLogger(DocListingObjectUtil.class);

	private DocListingObjectUtil() {}

    public static <T extends DocsListingObject> Map<String, T> filterByAsin(Collection<T> objects, Set<String> duplicatedAsins) {
        Map<String, T> res = new HashMap<>();
        for (T o : objects) {
            if (duplicatedAsins.contains(o.getAsin())) {
                LOG.trace("Object with a duplicate ASIN is found! ASIN: {}, objectId: {}", o.getAsin(), o.getObjectId());
                continue;
            }
            // An object with a repeated object id overwrites the earlier one, so the last in
            // iteration order wins; ids a, b, a with no excluded ASINs give two entries.
            res.put(o.getObjectId(), o);
        }
        return res;
    }
}
