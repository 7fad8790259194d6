package com.amazon.clouddrive.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains utility methods related to JSON
 */
public class JsonUtil {

    /**
     * Loads JSON file from raw resources.
     *
     * @return JSONObject, represents the content of the loaded file or null
     *         if failed.
     */
    public static JSONObject loadFromResource(Context ctx, int id) {
        InputStream inputStream = ctx.getResources().openRawResource(id);

        JSONObject obj = null;
        try {
            // The whole resource is read as UTF-8; on an IO failure obj stays null, so callers get
            // null instead of an exception.
            String content = IOUtils.toString(inputStream, "UTF-8");
            obj = stringToJson(content);
        } catch (IOException e) {
            // Ignore IO errors
        }
        return obj;
    }

    /**
     * Converts a string to JSONObject, return null if failed to do it.
     */
    public static JSONObject stringToJson(String content) {
        JSONObject contentObj = null;
        try {
            // A JSONException is swallowed, so null is the only sign of failure.
            contentObj = new JSONObject(content);

        } catch (JSONException e) {
            // Ignore JSON errors
        }
        return contentObj;
    }

}
