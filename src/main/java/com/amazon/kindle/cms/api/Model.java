/*
 * Builds the uri that names the 3D models for an item's large and small views.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/**
 * Uris of the 3D models that stand for items in the launcher.
 */
public final class Model {
    /**
     * A model uri naming the model files for the large and the small view, and the resource in
     * each file.
     */
    public static Uri createModelUri(String largeModelPath, String smallModelPath,
                                     String largeResourceId, String smallResourceId) {
        // The four values become query parameters of a model-scheme uri; Uri.Builder encodes each
        // one, so a path holding & or = still stays a single parameter.
        return new Uri.Builder()
            .scheme("model")
            .appendQueryParameter("large", largeModelPath)
            .appendQueryParameter("small", smallModelPath)
            .appendQueryParameter("large_id", largeResourceId)
            .appendQueryParameter("small_id", smallResourceId)
            .build();
    }

    private Model() {
    }
}
