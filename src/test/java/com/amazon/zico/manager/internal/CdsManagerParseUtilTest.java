/*
 * Feeds hand-built JSON nodes to CdsManagerParseUtil and checks the CloudDriveObjectInfo it
 * returns. node builds a complete node with one fixed id, so each test changes only the fields it
 * is about. The tests cover id conversion for the node and its parent, the sort name, UTC date
 * parsing, the origin and S2K flag read from properties, the root folder, and the exceptions for
 * nodes that cannot be read.
 */
package com.amazon.zico.manager.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.zico.exception.CloudDriveException;
import com.amazon.zico.model.Source;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;
import com.amazon.zico.model.clouddrive.CloudDriveObjectStatus;
import com.amazon.zico.model.clouddrive.CloudDriveObjectType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** How the sync reads the drive's nodes. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CdsManagerParseUtilTest {
    private static final String ID = "jI9d-vShTD6bP8oFtda47g";
    private static final String DEVICE_ID = "8c8f5dfa-f4a1-4c3e-9b3f-ca05b5d6b8ee";
    private static final String PARENT = "-_-__wAAQACAAAAAAAAA_w";

    /**
     * Every field a file needs is present; tests override fields on the returned object, since
     * JSONObject.put replaces an existing key.
     */
    private static JSONObject node(String kind, String name, JSONArray parents) throws JSONException {
        return new JSONObject().put("id", ID).put("kind", kind).put("status", "AVAILABLE").put("name", name)
                .put("parents", parents).put("version", 3).put("createdDate", "2015-03-01T10:00:00.000Z")
                .put("modifiedDate", "2015-03-02T23:30:00.500Z").put("properties", new JSONObject())
                .put("contentProperties", new JSONObject().put("size", 42).put("extension", "PDF")
                        .put("contentType", "application/pdf"));
    }

    @Test
    public void readsAFileWithDeviceIdsUtcDatesAndItsOrigin() throws Exception {
        JSONObject json = node("FILE", "Trip Plan.PDF", new JSONArray().put(PARENT));
        json.getJSONObject("properties").put("CloudDriveFiles", new JSONObject().put("asin", "B00PLAN").put("payerId", "P1"));
        CloudDriveObjectInfo info = CdsManagerParseUtil.parseObjectInfo(json);
        // The node's id and its parent's id both come back in UUID text form.
        assertEquals(DEVICE_ID, info.getObjectId());
        assertEquals("fbffbfff-0000-4000-8000-0000000000ff", info.getParentObjectId());
        // The sort name is the name lower-cased: "Trip Plan.PDF" becomes "trip plan.pdf".
        assertEquals("trip plan.pdf", info.getSortName());
        assertEquals(CloudDriveObjectType.FILE, info.getType());
        // The time is the modifiedDate read as UTC with its milliseconds, so the ".500" fraction
        // ends the value as 500, and the raw string is kept as well.
        assertEquals(1425339000500L, info.getLastUpdatedDate().getTime());
        assertEquals("2015-03-02T23:30:00.500Z", info.getModifiedDateString());
        assertEquals("B00PLAN", info.getAsin());
        // With only these properties, the asin is read from them and the origin stays CLOUD_FILE.
        assertEquals(Source.CLOUD_FILE, info.getOriginalSource());
        assertFalse(info.isS2kDocument());

        // The drive's TRASH status maps to RECYCLED, and an originalSource in the added properties
        // object sets the origin and brings a sync id.
        json.put("status", "TRASH").getJSONObject("properties").put("KindleDocs",
                new JSONObject().put("originalSource", "web_download").put("syncId", "s-1"));
        info = CdsManagerParseUtil.parseObjectInfo(json);
        assertEquals(CloudDriveObjectStatus.RECYCLED, info.getStatus());
        assertEquals(Source.WEB_DOWNLOAD, info.getOriginalSource());
        assertEquals("s-1", info.getSyncId());
        // This app's upload carries KindleDocs; only a personal document's is S2K (not listed).
        assertFalse(info.isS2kDocument());
        // Changing that originalSource to "pdoc" is what turns the S2K flag on.
        json.getJSONObject("properties").getJSONObject("KindleDocs").put("originalSource", "pdoc");
        assertTrue(CdsManagerParseUtil.parseObjectInfo(json).isS2kDocument());
    }

    @Test
    public void aFolderWithoutParentIsTheRoot() throws Exception {
        CloudDriveObjectInfo folder = CdsManagerParseUtil.parseObjectInfo(node("FOLDER", "Work", new JSONArray().put(PARENT)));
        assertEquals(CloudDriveObjectType.FOLDER, folder.getType());
        assertEquals(Source.CLOUD_FOLDER, folder.getOriginalSource());

        // A root node has no parents and a null name; isRoot makes it ROOT_FOLDER with an empty
        // name and no parent id.
        JSONObject root = node("FOLDER", null, new JSONArray()).put("isRoot", true);
        CloudDriveObjectInfo info = CdsManagerParseUtil.parseObjectInfo(root);
        assertEquals(CloudDriveObjectType.ROOT_FOLDER, info.getType());
        assertEquals("", info.getName());
        assertNull(info.getParentObjectId());
    }

    @Test
    public void rejectsNodesItCannotPlace() throws Exception {
        // A non-root node with no parent, or with two parents, is rejected with JSONException.
        assertRejected(node("FILE", "a.txt", new JSONArray()), JSONException.class);
        assertRejected(node("FILE", "a.txt", new JSONArray().put(PARENT).put(ID)), JSONException.class);
        // An unparsable modifiedDate fails with CloudDriveException, and an unknown kind fails
        // with IllegalArgumentException.
        assertRejected(node("FILE", "a.txt", new JSONArray().put(PARENT)).put("modifiedDate", "yesterday"),
                CloudDriveException.class);
        assertRejected(node("ASSET", "a.txt", new JSONArray().put(PARENT)), IllegalArgumentException.class);
        // One bad node fails the whole page: parseObjectInfos throws instead of skipping it.
        JSONArray data = new JSONArray().put(node("FILE", "a.txt", new JSONArray().put(PARENT))).put(node("FILE", "b.txt", new JSONArray()));
        try {
            CdsManagerParseUtil.parseObjectInfos(data);
            fail("a page with a bad node was read");
        } catch (JSONException expected) {
        }
    }

    /**
     * Catching Exception lets the test check the exact type, and fail's AssertionError is an
     * Error, so it is not caught here.
     */
    private static void assertRejected(JSONObject json, Class<? extends Exception> failure) {
        try {
            CdsManagerParseUtil.parseObjectInfo(json);
            fail("read: " + json);
        } catch (Exception e) {
            assertTrue(e.toString(), failure.isInstance(e));
        }
    }
}
