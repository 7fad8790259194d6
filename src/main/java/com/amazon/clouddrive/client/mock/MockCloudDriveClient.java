/*
 * Emulates the cloud drive client against a local SQLite database plus a directory tree on
 * external storage, so callers can run file operations without a network. Each public operation
 * checks that the client is still open, reports progress to its OperationMonitor, sleeps the
 * configured delay, and then hands off to a private helper that does the work. Objects are rows in
 * one table linked by parentObjectId, and each named row has a matching file or folder under the
 * mock location, the customer id and its path. A customer's root, recycle bin and default folders
 * are created the first time that customer's root is looked up. Row changes and the matching disk
 * changes run inside SQLite transactions, and helpers that nest join the caller's transaction.
 * close() must be called once the client is no longer needed.
 */
package com.amazon.clouddrive.client.mock;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.amazon.clouddrive.device.client.AccountDetails;
import com.amazon.clouddrive.device.client.Asset;
import com.amazon.clouddrive.device.client.CloudDriveClient;
import com.amazon.clouddrive.device.client.ConflictResolution;
import com.amazon.clouddrive.device.client.CustomerInformation;
import com.amazon.clouddrive.device.client.DeviceId;
import com.amazon.clouddrive.device.client.EmptyRecycleBinResponse;
import com.amazon.clouddrive.device.client.EndpointInfo;
import com.amazon.clouddrive.device.client.MetadataMap;
import com.amazon.clouddrive.device.client.ObjectInfo;
import com.amazon.clouddrive.device.client.ObjectStatus;
import com.amazon.clouddrive.device.client.ObjectType;
import com.amazon.clouddrive.device.client.Path;
import com.amazon.clouddrive.device.client.SubscriptionProblem;
import com.amazon.clouddrive.device.client.TermsOfUse;
import com.amazon.clouddrive.device.client.UploadUrlResponse;
import com.amazon.clouddrive.device.client.monitor.OperationMonitor;
import com.amazon.clouddrive.device.exception.CloudDriveException;
import com.amazon.clouddrive.device.exception.InvalidParameterException;
import com.amazon.clouddrive.device.exception.MetadataNotFoundException;
import com.amazon.clouddrive.device.exception.ObjectAlreadyExistsException;
import com.amazon.clouddrive.device.util.DateUtil;
import com.amazon.zico.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * All operations share the single database handle and the mutable fields below, and no method is
 * synchronized.
 */
public class MockCloudDriveClient implements CloudDriveClient {

	/**
	 * Stored as the payerId of every object built by newObjectValues.
	 */
	public static final String CORE_MERCHANTID = "adrive";
	/**
	 * localPath joins this prefix, the customer id and an object's path string with no separator
	 * added, so this trailing slash is what keeps the prefix apart from the customer id.
	 */
	public static final String MOCK_CLOUD_DRIVE_LOCATION = "/sdcard/mockclouddrive/";
	/**
	 * The database file sits in the same tree as the customers' folders, so deleting this
	 * directory resets both the rows and the files.
	 */
	public static final String DATABASE_LOCATION = MOCK_CLOUD_DRIVE_LOCATION + "mockclouddrive.db";
	/**
	 * Name of the recycle bin folder that createRoot places directly under each root; recycleBinId
	 * finds it again by the path "/" plus this name.
	 */
	public static final String RECYCLE_NAME = "RecycleBin";
	private static final Logger LOG = Utils.getLogger(MockCloudDriveClient.class);
	/**
	 * Unit for both byte copying and progress reporting: a 100000-byte file counts as ceil(100000
	 * / 32768) = 4 progress units.
	 */
	public static final int BLOCK_SIZE = 32768;

	/**
	 * Fixed quota reported by getUserStorage, equal to 5 × 1024 × 1024 × 1024 bytes.
	 */
	private final long CAPACITY = 5368709120L;

	/**
	 * Rows for every customer share this table; most lookups go by objectId or parentObjectId, and
	 * only getRoot and getBulkIds filter by customerId.
	 */
	private final String OBJECT_TABLE = "object_table";

	/**
	 * Opened by the constructor and released by close(); open() rejects further use after that.
	 */
	private SQLiteDatabase db;

	/**
	 * Tells objectToJSON how to convert particular columns; any column not listed here is emitted
	 * as a string.
	 */
	private final Map<String, FieldType> fieldTypes = new HashMap<String, FieldType>();

	/**
	 * Kept in memory rather than in the database, so each new client starts with null, meaning no
	 * version accepted.
	 */
	private String touVersionAccepted = null;

	private float failureProbability;

	/**
	 * Also applied once per transferred block during uploads and downloads, not only once per
	 * call.
	 */
	private int delay; // delay in milliseconds

	/**
	 * Set by close() so that repeated close() calls and the finalizer do not close the database
	 * twice.
	 */
	private boolean closed = false;

	public MockCloudDriveClient(int delay, float failureProbability) {
		this.delay = delay;
		this.failureProbability = failureProbability;

		// mkdirs creates the mock storage directory before SQLite tries to create its file there;
		// its result is ignored because the directory may already exist.
		new File(DATABASE_LOCATION).getParentFile().mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(DATABASE_LOCATION, null);
		// "if not exists" keeps data from earlier clients. Names are unique within one parent
		// regardless of case (collate nocase). Roots have a null parent and null name, and SQLite
		// treats nulls as distinct in a unique constraint, so one root per customer can coexist.
		db.execSQL("create table if not exists " + OBJECT_TABLE + " ("
			+ "objectId integer primary key,"
			+ "customerId text not null,"
			+ "name text collate nocase,"
			+ "parentObjectId integer,"
			+ "parentPathBeforeRecycle text,"
			+ "type text,"
			+ "status text,"
			+ "size integer,"
			+ "md5 text,"
			+ "creationDate integer,"
			+ "lastUpdatedDate integer,"
			+ "extension text,"
			+ "hidden integer,"
			+ "purchaseDate integer,"
			+ "asin text,"
			+ "orderId text,"
			+ "payerId text,"
			+ "uploaded integer,"
			+ "purchased integer,"
			+ "version integer,"
			+ "unique (parentObjectId, name)"
			+ ")");

		// Only these columns get typed JSON values; objectId, parentObjectId and the text columns
		// are emitted as strings.
		fieldTypes.put("size", FieldType.LONG);
		fieldTypes.put("creationDate", FieldType.DATE);
		fieldTypes.put("lastUpdatedDate", FieldType.DATE);
		fieldTypes.put("purchaseDate", FieldType.DATE);
		fieldTypes.put("hidden", FieldType.BOOLEAN);
		fieldTypes.put("uploaded", FieldType.BOOLEAN);
		fieldTypes.put("purchased", FieldType.BOOLEAN);
		fieldTypes.put("version", FieldType.INTEGER);

		// The view adds a keyName copy of name, so select expressions passed to selectMetadata can
		// read from "object" and get a keyName column, which objectToJSON upper-cases.
		db.execSQL("create view if not exists "
			+ " object "
			+ " as select *, name as keyName "
			+ " from " + OBJECT_TABLE);
	}

	/**
	 * Sleeps to simulate network delay. How long the thread sleeps depends on
	 * the delay set in the constructor. If delay is 0 or negative, does not
	 * sleep.
	 */
	private void sleep() throws InterruptedException {
		if (delay > 0) {
			Thread.sleep(delay);
		}
	}

	/**
	 * Closes the database connection used by the client. No other method calls
	 * should be made on the client after its {@code close()} method has been
	 * called. Subsequent calls to {@code close()} have no effect.
	 */
	public void close() {
		if (!closed) {
			db.close();
			closed = true;
		}
	}

	/**
	 * Checks if the garbage collector has cleaned up this client. If the client
	 * has not been closed, close it. However, relying on the garbage collector
	 * to close clients is not recommended.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (!closed) {
			LOG.error("mock client not closed. closing in finalize()");
			close();
		}
	}

	/** Checks if the connection to the database is open. */
	private void open() {
		// Every database-backed public method calls this first, so use after close() fails with
		// IllegalStateException instead of failing inside SQLite.
		if (closed) {
			throw new IllegalStateException("using mock client after closing");
		}
	}

	@Override
	public List<String> selectMetadata(String customerId,
		String selectExpression, OperationMonitor operationMonitor)
		throws CloudDriveException, InterruptedException {
		// The statement is run exactly as given and customerId plays no part, so the caller's SQL
		// alone decides which rows come back.
		open();

		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		Cursor result = null;
		try {
			result = db.rawQuery(selectExpression, null);
			// objectsToJSON reads from the cursor's current position, so the cursor must be placed
			// on the first row; on an empty result it is already after the last row and the list
			// comes back empty.
			result.moveToFirst();
			return objectsToJSON(result);
		} catch (JSONException e) {
			// JSON building errors are wrapped as unchecked, since they are not part of the
			// client's declared CloudDriveException contract.
			throw new RuntimeException("JSON encoding failed", e);
		} finally {
			if (result != null) {
				result.close();
			}
			// Progress is completed in finally, so the monitor reaches its maximum even when the
			// query throws.
			operationMonitor.setProgress(1);
		}
	}

	@Override
	public List<ObjectInfo> selectObjectInfo(String customerId,
		String whereExpression, OperationMonitor operationMonitor)
		throws CloudDriveException, InterruptedException {
		return null;
	}

	@Override
	public MetadataMap getMetadata(String customerId, String id,
		Set<String> domains, String dedupeId,
		OperationMonitor operationMonitor) throws CloudDriveException,
		InterruptedException {
		open();

		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			// An empty domains set yields an empty map; any domain other than "object" aborts the
			// whole call, even if earlier domains were already filled.
			MetadataMap metadataMap = new MetadataMap();
			for (String domain : domains) {
				if (!domain.equals("object")) {
					throw new CloudDriveException(
						"only object domain is supported in the mock");
				}
				// Passing null fields reads every column of the table rather than the view, so
				// this JSON carries no keyName; an unknown id throws MetadataNotFoundException.
				Cursor metadata = getObject(id, null);
				try {
					metadataMap.put(domain, objectToJSON(metadata));
				} catch (JSONException e) {
					throw new RuntimeException("JSON encoding failed", e);
				} finally {
					metadata.close();
				}
			}
			return metadataMap;
		} finally {
			operationMonitor.setProgress(1);
		}
	}

	@Override
	public CustomerInformation getUserStorage(String customerId,
		OperationMonitor operationMonitor) throws CloudDriveException,
		InterruptedException {
		open();

		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			// The sum covers every row in the table with a size, whatever its customer; folders
			// and still-pending uploads have a null size and are skipped by the filter.
			long usedSpace = 0;
			Cursor objects = db.query(OBJECT_TABLE, new String[]{"size"},
				"size not null", null, null, null, null);
			objects.moveToFirst();
			while (!objects.isAfterLast()) {
				usedSpace += objects.getLong(0);
				objects.moveToNext();
			}
			objects.close();
			// Free space is computed as capacity minus used, so it becomes negative once more than
			// the fixed capacity has been stored.
			return new CustomerInformation(customerId, CAPACITY, usedSpace,
				CAPACITY - usedSpace);
		} finally {
			operationMonitor.setProgress(1);
		}
	}

	@Override
	public SubscriptionProblem getSubscriptionProblem(String customerId,
		OperationMonitor operationMonitor) throws CloudDriveException,
		InterruptedException {
		return null;
	}

	@Override
	public String getAcceptedTermsOfUse(String customerId,
		OperationMonitor operationMonitor) throws InterruptedException {
		// Reads only the in-memory field and does not call open(), so it still answers after
		// close().
		sleep();
		return touVersionAccepted;
	}

	@Override
	public void acceptTermsOfUse(String customerId, String versionNumber)
		throws InterruptedException {
		sleep();
		touVersionAccepted = versionNumber;
	}

	/**
	 * A single fixed terms-of-use entry for getTermsOfUse; acceptTermsOfUse stores whatever
	 * version it is given without checking it against this one.
	 */
	private final static String TOU_VERSION = "1.0.0";
	private final static String TOU_URL = "https://images-na.ssl-images-amazon"
		+ ".com/images/G/01/digital/adrive/images/adrive_tou_1_0_0.html";
	private final static String TOU_MARKET = "ATVPDKIKX0DER";

	@Override
	public List<TermsOfUse> getTermsOfUse(String customerId)
		throws InterruptedException {
		sleep();
		TermsOfUse tou = new TermsOfUse(
			TOU_VERSION, TOU_URL, TOU_MARKET);
		// The returned list has exactly one element and cannot be modified.
		return Collections.singletonList(tou);
	}

	@Override
	public void downloadFileById(String customerId, String objectId,
		OutputStream fileData, OperationMonitor operationMonitor)
		throws CloudDriveException, InterruptedException {
		open();

		sleep();
		downloadFileByIdInternal(customerId, objectId, fileData,
			operationMonitor);
	}

	@Override
	public void downloadFileByPath(String customerId, String path,
		OutputStream fileData, OperationMonitor operationMonitor)
		throws CloudDriveException, InterruptedException {
		open();

		sleep();
		// The path is resolved before any transfer starts, so a missing path fails with
		// MetadataNotFoundException and nothing is written to fileData.
		String objectId = getIdByPath(customerId, path);
		downloadFileByIdInternal(customerId, objectId, fileData,
			operationMonitor);
	}

	@Override
	public void uploadFileById(String customerId, String parentId, String name,
		File fileData, ConflictResolution conflictResolution,
		OperationMonitor operationMonitor) throws CloudDriveException,
		InterruptedException {
		open();

		sleep();
		final InputStream reader;
		try {
			// The stream opened here is handed to uploadFileByIdInternal, which closes it once the
			// transfer succeeds; the declared size is the file's length on disk.
			reader = new FileInputStream(fileData);
		} catch (FileNotFoundException e) {
			throw new CloudDriveException("read file failed", e);
		}
		uploadFileByIdInternal(customerId, parentId, name, fileData.length(),
			reader, conflictResolution, operationMonitor);
	}

	@Override
	public void uploadFileById(String customerId, String parentId, String name,
		long size, InputStream inputStream,
		ConflictResolution conflictResolution, OperationMonitor operationMonitor)
		throws CloudDriveException, InterruptedException {
		open();

		sleep();
		uploadFileByIdInternal(customerId, parentId, name, size, inputStream,
			conflictResolution, operationMonitor);
	}

	@Override
	public void uploadFileByPath(String customerId, String fullPath,
		String name, File fileData, ConflictResolution conflictResolution,
		OperationMonitor operationMonitor) throws CloudDriveException,
		InterruptedException {
		open();

		sleep();
		// Unlike createFolderByPath, every folder in fullPath must already exist here, because
		// createMissingFolders is false.
		final String parentId = getIdByPath(customerId, new Path(fullPath),
			false);
		final InputStream reader;
		try {
			reader = new FileInputStream(fileData);
		} catch (FileNotFoundException e) {
			throw new CloudDriveException("read file failed", e);
		}
		uploadFileByIdInternal(customerId, parentId, name, fileData.length(),
			reader, conflictResolution, operationMonitor);
	}

	@Override
	public void uploadFileByPath(String customerId, String fullPath,
		String name, long size, InputStream inputStream,
		ConflictResolution conflictResolution, OperationMonitor operationMonitor)
		throws CloudDriveException, InterruptedException {
		open();

		sleep();
		final String parentId = getIdByPath(customerId, new Path(fullPath),
			false);
		uploadFileByIdInternal(customerId, parentId, name, size, inputStream,
			conflictResolution, operationMonitor);
	}

	@Override
	public void createFolderById(String customerId, String parentId, String name,
		OperationMonitor operationMonitor) throws CloudDriveException,
		InterruptedException {
		open();

		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			// Delegates with ConflictResolution.NONE underneath, so an existing object of the same
			// name (ignoring case) throws ObjectAlreadyExistsException.
			createFolderById(customerId, parentId, name);
		}
		finally {
			operationMonitor.setProgress(1);
		}
	}

	@Override
	public void createFolderByPath(String customerId, String fullPath,
		String name, OperationMonitor operationMonitor)
		throws CloudDriveException, InterruptedException {
		open();

		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			// Passing true makes getIdByPath create each missing folder along fullPath, each one
			// in its own transaction, before the final folder is added.
			final String parentId = getIdByPath(customerId, new Path(fullPath),
				true);
			createFolderById(customerId, parentId, name);
		}
		finally {
			operationMonitor.setProgress(1);
		}
	}

	@Override
	public ObjectInfo getInfoById(String customerId, String id,
		Set<String> domains, OperationMonitor operationMonitor)
		throws CloudDriveException, InterruptedException {
		open();

		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			// The domains argument is ignored; every column is always read.
			return getInfoById(customerId, id);
		}
		finally {
			operationMonitor.setProgress(1);
		}
	}

	@Override
	public ObjectInfo getInfoByPath(String customerId, String path,
		Set<String> domains, OperationMonitor operationMonitor)
		throws CloudDriveException, InterruptedException {
		open();

		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			final String objectId = getIdByPath(customerId, path);
			return getInfoById(customerId, objectId);
		}
		finally {
			operationMonitor.setProgress(1);
		}
	}

	/**
	 * Does not implement paging. Asks for all children at once.
	 */
	@Override
	public List<ObjectInfo> listById(String customerId, String id,
			String ordering, String nextToken, Long maxItems,
			Set<String> domains, boolean showHidden, String filter,
			OperationMonitor operationMonitor) throws CloudDriveException,
			InterruptedException {
		open();

		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			// ordering, nextToken, maxItems, showHidden and filter are all ignored; children come
			// back in whatever order SQLite returns them.
			return listById(customerId, id);
		}
		finally {
			operationMonitor.setProgress(1);
		}
	}

	/**
	 * Does not implement paging. Asks for all children at once.
	 */
	@Override
	public List<ObjectInfo> listByPath(String customerId, String path,
			String ordering, String nextToken, Long maxItems,
			Set<String> domains, boolean showHidden, String filter,
			OperationMonitor operationMonitor) throws CloudDriveException,
			InterruptedException {
		open();

		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			final String objectId = getIdByPath(customerId, path);
			return listById(customerId, objectId);
		}
		finally {
			operationMonitor.setProgress(1);
		}
	}

	@Override
	public void moveById(String customerId, String id, String newParentId,
			String newName, ConflictResolution conflictResolution,
			OperationMonitor operationMonitor) throws CloudDriveException,
			InterruptedException {
		open();

		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			// Runs the move in a transaction of its own, so either both the row and the local file
			// move, or the row change is rolled back.
			moveById(customerId, id, newParentId, newName,
					conflictResolution);
		}
		finally {
			operationMonitor.setProgress(1);
		}
	}

	@Override
	public void moveByIdToPath(String customerId, String objectId,
			String newParentPath, String newName, boolean autoParent,
			ConflictResolution conflictResolution,
			OperationMonitor operationMonitor) throws CloudDriveException,
			InterruptedException {
		open();

		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			// autoParent decides whether missing folders along newParentPath are created or cause
			// MetadataNotFoundException.
			final String newParentId = getIdByPath(customerId,
				new Path(newParentPath), autoParent);
			moveById(customerId, objectId, newParentId, newName,
				conflictResolution);
		}
		finally {
			operationMonitor.setProgress(1);
		}
	}

	@Override
	public void moveByPath(String customerId, String oldPath, String newPath,
			String newName, boolean autoParent,
			ConflictResolution conflictResolution,
			OperationMonitor operationMonitor) throws CloudDriveException,
			InterruptedException {
		open();

		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			// The source is resolved before the destination, so a missing source fails before
			// autoParent can create any destination folders.
			final String id = getIdByPath(customerId, oldPath);
			final String newParentId = getIdByPath(customerId,
				new Path(newPath), autoParent);
			moveById(customerId, id, newParentId, newName, conflictResolution);
		}
		finally {
			operationMonitor.setProgress(1);
		}
	}

	@Override
	public void copyById(String customerId, String sourceId,
			String newParentId, String newName,
			ConflictResolution conflictResolution,
			OperationMonitor operationMonitor) throws CloudDriveException,
			InterruptedException {
		open();

		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			copyById(customerId, sourceId, newParentId, newName,
					conflictResolution);
		}
		finally {
			operationMonitor.setProgress(1);
		}
	}

	@Override
	public void copyByPath(String customerId, String oldPath, String newPath,
			String newName, boolean autoParent,
			ConflictResolution conflictResolution,
			OperationMonitor operationMonitor) throws CloudDriveException,
			InterruptedException {
		open();

		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			// Same order as moveByPath: the source must exist before any destination folders are
			// created.
			final String id = getIdByPath(customerId, oldPath);
			final String newParentId = getIdByPath(customerId,
				new Path(newPath), autoParent);
			copyById(customerId, id, newParentId, newName, conflictResolution);
		}
		finally {
			operationMonitor.setProgress(1);
		}
	}

	@Override
	public void removeById(String customerId, String id,
		OperationMonitor operationMonitor) throws CloudDriveException,
		InterruptedException {
		open();

		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			// Deletes the object and its whole subtree outright, both rows and local files,
			// without passing through the recycle bin.
			removeById(customerId, id);
		}
		finally {
			operationMonitor.setProgress(1);
		}
	}

	@Override
	public void removeByPath(String customerId, String path,
		OperationMonitor operationMonitor) throws CloudDriveException,
		InterruptedException {
		open();

		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			final String id = getIdByPath(customerId, path);
			removeById(customerId, id);
		}
		finally {
			operationMonitor.setProgress(1);
		}
	}

	@Override
	public void recycleById(String customerId, String id,
		OperationMonitor operationMonitor) throws CloudDriveException,
		InterruptedException {
		open();
		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			// Moves the object into the customer's recycle bin and remembers its former parent
			// path so restoreById can put it back.
			recycleById(customerId, id);
		}
		finally {
			operationMonitor.setProgress(1);
		}
	}

	@Override
	public void recycleByPath(String customerId, String path,
		OperationMonitor operationMonitor) throws CloudDriveException,
		InterruptedException {
		open();
		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			final String id = getIdByPath(customerId, path);
			recycleById(customerId, id);
		}
		finally {
			operationMonitor.setProgress(1);
		}
	}

	@Override
	public void restoreById(String customerId, String id,
		OperationMonitor operationMonitor) throws CloudDriveException,
		InterruptedException {
		open();
		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			restoreById(customerId, id);
		}
		finally {
			operationMonitor.setProgress(1);
		}
	}

	@Override
	public void restoreByPath(String customerId, String path,
		OperationMonitor operationMonitor) throws CloudDriveException,
		InterruptedException {
		open();
		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			final String id = getIdByPath(customerId, path);
			restoreById(customerId, id);
		}
		finally {
			operationMonitor.setProgress(1);
		}
	}

	@Override
	public EmptyRecycleBinResponse emptyRecycleBin(String customerId,
		OperationMonitor operationMonitor) throws CloudDriveException,
		InterruptedException {
		open();
		operationMonitor.setMaxProgress(1);
		operationMonitor.setProgress(0);
		sleep();
		try {
			// Each child of the bin is deleted recursively; the bin itself stays, and the
			// customer's root and bin are created first if they do not yet exist.
			removeChildren(customerId, recycleBinId(customerId));
		}
		finally {
			operationMonitor.setProgress(1);
		}
		// Reached only when removal succeeded, since an exception in the try leaves the method
		// through finally.
		return new EmptyRecycleBinResponse(customerId, false);
	}

	@Override
	public boolean canDeviceDownload(String customerId) throws CloudDriveException,
			InterruptedException {
		return false;
	}

	@Override
	public void moveBulkById(String customerId, String whereExpression,
			List<String> includeIds, List<String> excludeIds,
			String newRootId, ConflictResolution conflictResolution,
			OperationMonitor operationMonitor) throws CloudDriveException,
			InterruptedException {
		open();

		sleep();
		// The id list is built once, before any move, so objects that start matching the
		// expression during the loop are not picked up.
		final List<String> idList = getBulkIds(customerId, whereExpression,
			includeIds, excludeIds);
		operationMonitor.setMaxProgress(idList.size());
		int n = 0;
		operationMonitor.setProgress(n);
		for (String id : idList) {
			// A null name keeps each object's current name. Each move commits on its own, so a
			// failure part way leaves the earlier moves in place with progress at the last
			// completed count.
			moveById(customerId, id, newRootId, null, conflictResolution);
			n++;
			operationMonitor.setProgress(n);
		}
	}

	@Override
	public void copyBulkById(String customerId, String whereExpression,
			List<String> includeIds, List<String> excludeIds,
			String newRootId, ConflictResolution conflictResolution,
			OperationMonitor operationMonitor) throws CloudDriveException,
			InterruptedException {
		open();

		sleep();
		final List<String> idList = getBulkIds(customerId, whereExpression,
				includeIds, excludeIds);
		operationMonitor.setMaxProgress(idList.size());
		int n = 0;
		operationMonitor.setProgress(n);
		for (String id : idList) {
			// Each id is copied with its own name into newRootId; MERGE is turned into NONE inside
			// copyById, so a name clash stops the loop there.
			copyById(customerId, id, newRootId, null, conflictResolution);
			n++;
			operationMonitor.setProgress(n);
		}
	}

	@Override
	public void removeBulkById(String customerId, String whereExpression,
			List<String> includeIds, List<String> excludeIds,
			OperationMonitor operationMonitor) throws CloudDriveException,
			InterruptedException {
		open();

		sleep();
		final List<String> idList = getBulkIds(customerId, whereExpression,
				includeIds, excludeIds);
		operationMonitor.setMaxProgress(idList.size());
		int n = 0;
		operationMonitor.setProgress(n);
		for (String id : idList) {
			// If an id and one of its ancestors are both listed and the ancestor comes first, the
			// descendant is already gone when its turn comes and getObject throws
			// MetadataNotFoundException.
			removeById(customerId, id);
			n++;
			operationMonitor.setProgress(n);
		}
	}

	@Override
	public void recycleBulkById(String customerId, String whereExpression,
			List<String> includeIds, List<String> excludeIds,
			OperationMonitor operationMonitor) throws CloudDriveException,
			InterruptedException {
		open();

		sleep();
		final List<String> idList = getBulkIds(customerId, whereExpression,
				includeIds, excludeIds);
		operationMonitor.setMaxProgress(idList.size());
		int n = 0;
		operationMonitor.setProgress(n);
		for (String id : idList) {
			// Each recycle commits separately, so ids recycled before a failure stay in the bin.
			recycleById(customerId, id);
			n++;
			operationMonitor.setProgress(n);
		}
	}

	@Override
	public void restoreBulkById(String customerId, String whereExpression,
			List<String> includeIds, List<String> excludeIds,
			OperationMonitor operationMonitor) throws CloudDriveException,
			InterruptedException {
		open();

		sleep();
		final List<String> idList = getBulkIds(customerId, whereExpression,
				includeIds, excludeIds);
		operationMonitor.setMaxProgress(idList.size());
		int n = 0;
		operationMonitor.setProgress(n);
		for (String id : idList) {
			// Each restored object goes back to its own recorded parent path, merging folders with
			// existing ones of the same name.
			restoreById(customerId, id);
			n++;
			operationMonitor.setProgress(n);
		}
	}

	/**
	 * Starts at the cursor's current row and advances it to the end; the caller is responsible for
	 * positioning the cursor and for closing it.
	 */
	private List<String> objectsToJSON(Cursor objects) throws JSONException {
		final List<String> json = new ArrayList<String>();
		while (!objects.isAfterLast()) {
			json.add(objectToJSON(objects));
			objects.moveToNext();
		}
		return json;
	}

	/**
	 * Builds one JSON object per row, keyed by column name, using fieldTypes to decide each
	 * value's JSON type.
	 */
	private String objectToJSON(Cursor object) throws JSONException {
		final JSONObject json = new JSONObject();
		for (int i = 0; i < object.getColumnCount(); i++) {
			final String field = object.getColumnName(i);
			final FieldType fieldType = fieldTypes.get(field);
			// Upper-cased with the device's default locale, the same way getInfo derives keyName.
			if (field.equals("keyName")) {
				final String keyName = object.getString(i);
				json.put(field, keyName == null ? null
					: keyName.toUpperCase(Locale.getDefault()));
			} else if (fieldType == null) {
				// A null column is passed to JSONObject.put as null, which leaves that key out of
				// the JSON instead of writing a null value.
				json.put(field, object.getString(i));
			} else {
				switch (fieldType) {
					case INTEGER: {
						json.put(field, object.getInt(i));
						break;
					}
					case LONG: {
						json.put(field, object.getLong(i));
						break;
					}
					case DATE: {
						// Dates are stored as epoch milliseconds; a null column reads as 0 and is
						// left out, so an unpurchased object carries no purchaseDate key.
						if (object.getLong(i) != 0) {
							json.put(field, DateUtil.createIsoString(new Date(
								object.getLong(i))));
						}
						break;
					}
					case BOOLEAN: {
						// ContentValues stores booleans as 1 or 0, so only 1 becomes true.
						json.put(field, object.getInt(i) == 1);
						break;
					}
					default: {
						throw new RuntimeException("unexpected field type");
					}
				}
			}
		}
		return json.toString();
	}

	private void downloadFileByIdInternal(String customerId, String id,
		OutputStream fileData, OperationMonitor operationMonitor)
		throws CloudDriveException, InterruptedException {
		// The byte count comes from the local file on disk rather than the size column, and the
		// file is found by rebuilding the object's path from its ancestors.
		final File file = localFile(customerId, getPath(id));
		// An empty file gives 0 units, so the loop never runs and progress maximum stays 0; a
		// 40000-byte file gives ceil(1.22) = 2 units.
		final int nUnits = (int) Math.ceil(file.length() / (double) BLOCK_SIZE);
		operationMonitor.setMaxProgress(nUnits);
		operationMonitor.setProgress(0);

		final FileInputStream fis;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			throw new CloudDriveException("local file not found: " + file, e);
		}
		final byte[] buffer = new byte[BLOCK_SIZE];
		long nActualBytesRead = 0;
		try {
			for (int i = 0; i < nUnits; i++) {
				// read may return fewer bytes than the buffer holds, so nUnits reads can stop
				// short of the file's end; the byte count check after the loop catches that case.
				final int nRead = fis.read(buffer);
				if (nRead == -1) {
					break;
				} else {
					nActualBytesRead += nRead;
					fileData.write(buffer, 0, nRead);
				}
				// One delay per block on top of the delay taken by the public method, so slow
				// downloads scale with file size.
				sleep();
				operationMonitor.setProgress(i + 1);
			}
			// This check runs only when Java assertions are enabled.
			assert fis.read() == -1;
			fis.close();
			// The caller's output stream is closed here, so it cannot be written to after a
			// successful download.
			fileData.close();
		} catch (IOException e) {
			throw new CloudDriveException("data transfer failed", e);
		}
		// Reports a short transfer after both streams are closed, rather than silently returning
		// partial data.
		if (nActualBytesRead != file.length()) {
			throw new CloudDriveException("read wrong number of bytes: " + file
				.length() + " bytes in file; " + nActualBytesRead
				+ " bytes read");
		}
	}

	private void uploadFileByIdInternal(String customerId, String parentId,
		String name, long size, InputStream inputStream,
		ConflictResolution conflictResolution,
		OperationMonitor operationMonitor) throws CloudDriveException,
		InterruptedException {
		// Progress units come from the declared size, not from the stream, because the stream's
		// length cannot be known in advance.
		final int nUnits = (int) Math.ceil(size / (double) BLOCK_SIZE);
		operationMonitor.setMaxProgress(nUnits);
		operationMonitor.setProgress(0);

		// The row starts as PENDING with no size or md5; those are filled in only after every byte
		// has been copied.
		final ContentValues newObject = newObjectValues(customerId);
		newObject.put("type", ObjectType.FILE.toString());
		newObject.put("status", ObjectStatus.PENDING.toString());
		newObject.put("uploaded", true);
		newObject.put("purchased", false);
		final String newObjectId;
		final OutputStream fileWriter;

		final File file;

		// The row insert and the opening of the local file commit together. The byte copy runs
		// after commit, so a failed transfer leaves the PENDING row and whatever part of the file
		// was written.
		db.beginTransaction();
		try {
			// createObject runs name validation and conflict handling, which may rename the object
			// or delete an existing one before the insert.
			newObjectId = createObject(customerId, parentId, name,
				conflictResolution, newObject);
			// The path is taken from newObject after createObject, so it uses the final name
			// chosen by conflict resolution, such as "a (2).txt".
			file = localFile(customerId, getPath(newObject));

			try {
				fileWriter = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				throw new CloudDriveException("create local file " + file
					+ " failed", e);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("compute md5 failed", e);
		}
		final byte[] buffer = new byte[BLOCK_SIZE];

		long nActualBytesRead = 0;
		try {
			for (int i = 0; i < nUnits; i++) {
				// A short read is legal here; the total is compared with size after the loop.
				final int nRead = inputStream.read(buffer);
				if (nRead == -1) {
					break;
				} else {
					nActualBytesRead += nRead;
					md5.update(buffer, 0, nRead);
					fileWriter.write(buffer, 0, nRead);
				}
				sleep();
				operationMonitor.setProgress(i + 1);
			}
			// Probing for one more byte detects a stream that is longer than the declared size.
			// The catch of CloudDriveException below lets this exception through instead of
			// turning it into a transfer failure.
			if (inputStream.read() != -1) {
				throw new InvalidParameterException(
					"input stream exceeds specified file size: " + size);
			}

			// Both the caller's input stream and the local file are closed only on success; on an
			// exception they are left open.
			inputStream.close();
			fileWriter.close();
		} catch (CloudDriveException e) {
			throw e;
		} catch (IOException e) {
			throw new CloudDriveException("data transfer failed", e);
		}
		// The stream ended before size bytes arrived, for example 10 bytes declared but only 8
		// supplied.
		if (nActualBytesRead != size) {
			throw new InvalidParameterException("input stream size mismatch: "
				+ size + " bytes expected; " + nActualBytesRead
				+ " bytes read");
		}
		// Compares what reached the disk with the declared size, separately from the count of
		// bytes read from the stream.
		if (file.length() != size) {
			throw new RuntimeException("local file size mismatch: " + size
				+ " bytes expected; " + file.length()
				+ " bytes written to local file");
		}

		// A single update marks the object AVAILABLE, records its size and new lastUpdatedDate,
		// stores the checksum and, through updateObject, bumps its version.
		final ContentValues newObjectAvailable = new ContentValues();
		newObjectAvailable.put("status", ObjectStatus.AVAILABLE.toString());
		newObjectAvailable.put("size", size);
		touch(newObjectAvailable);
		final byte[] digest = md5.digest();
		final BigInteger digestInt = new BigInteger(1, digest);
		// A 16-byte MD5 gives the pattern "%032x", which keeps leading zeros; BigInteger(1, …)
		// treats the digest as positive so no minus sign appears.
		final String digestString = String.format(
			"%0" + (digest.length * 2) + "x",
			digestInt);
		newObjectAvailable.put("md5", digestString);
		updateObject(newObjectId, newObjectAvailable);
	}

	/**
	 * Returns the new object's id. If the local folder cannot be made, the exception skips
	 * setTransactionSuccessful and the inserted row is rolled back with it.
	 */
	private String createFolderById(String customerId, String parentId,
		String name) throws CloudDriveException {
		final ContentValues newFolder = newObjectValues(customerId);
		newFolder.put("type", ObjectType.FOLDER.toString());
		newFolder.put("status", ObjectStatus.AVAILABLE.toString());
		final String id;
		db.beginTransaction();
		try {
			id = createObject(customerId, parentId, name,
				ConflictResolution.NONE, newFolder);
			createLocalFolder(customerId, getPath(newFolder));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return id;
	}

	private List<ObjectInfo> listById(String customerId, String id)
		throws InvalidParameterException, MetadataNotFoundException {
		final List<ObjectInfo> info = new ArrayList<ObjectInfo>();
		// The object's type is checked first, so listing a file throws InvalidParameterException
		// instead of returning an empty list.
		final Cursor object = getObject(id, new String[]{"type"});
		final ObjectType objectType = ObjectType.fromString(object
			.getString(0));
		object.close();
		if (!objectType.isFolder()) {
			throw new InvalidParameterException("object " + id
				+ " is not a folder.");
		}

		Cursor children = null;
		try {
			// Reading all columns matters here, because getInfo reads columns by position.
			children = getChildren(id, null);
			while (!children.isAfterLast()) {
				info.add(getInfo(customerId, children));
				children.moveToNext();
			}
		} finally {
			children.close();
		}
		return info;
	}

	private ObjectInfo getInfoById(String customerId, String id)
		throws MetadataNotFoundException {
		// Null fields read the full table row, which is the column layout getInfo expects.
		final Cursor object = getObject(id, null);
		try {
			return getInfo(customerId, object);
		} finally {
			object.close();
		}
	}

	/**
	 * Columns are read by index in table order (objectId 0 through purchased 18), so the cursor
	 * must hold every column of the table in that order; version, at 19, is not read.
	 */
	private ObjectInfo getInfo(String customerId, Cursor object)
		throws MetadataNotFoundException {
		final ObjectInfo info = new ObjectInfo();
		info.setObjectId(object.getString(0));
		info.setCustomerId(object.getString(1));
		info.setName(object.getString(2));
		info.setParentObjectId(object.getString(3));
		info.setParentPathBeforeRecycle(object.getString(4));
		info.setType(ObjectType.fromString(object.getString(5)));
		// valueOf requires the stored text to equal an ObjectStatus constant name exactly.
		info.setObjectStatus(ObjectStatus.valueOf(object.getString(6)));
		// Folders and pending uploads have a null size, which reads as 0 here.
		info.setSize(object.getLong(7));
		info.setMd5(object.getString(8));
		info.setCreationDate(new Date(object.getLong(9)));
		info.setLastUpdatedDate(new Date(object.getLong(10)));
		info.setExtension(object.getString(11));
		info.setHidden(object.getInt(12) == 1);
		final long purchaseDate = object.getLong(13);
		// A stored 0 means no purchase, so the purchase date is left unset rather than set to the
		// epoch.
		if (purchaseDate != 0) {
			info.setPurchaseDate(new Date(purchaseDate));
		}
		info.setAsin(object.getString(14));
		info.setOrderId(object.getString(15));
		info.setPayerId(object.getString(16));
		info.setUploaded(object.getInt(17) == 1);
		info.setPurchased(object.getInt(18) == 1);

		if (info.getName() != null) {
			info.setKeyName(info.getName().toUpperCase(Locale.getDefault()));
		}
		// The path is rebuilt by walking up the parent chain; a root has no parent and gets the
		// empty path.
		final String path = getPath(info.getParentObjectId(),
			info.getName()).toString();
		info.setPath(path);
		info.setLocalFilePath(localPath(customerId, path));
		return info;
	}

	private void moveById(String customerId, String sourceId,
		String newParentId, String newName,
		ConflictResolution conflictResolution) throws CloudDriveException {
		// Wraps the move so that a failed local rename rolls back the row update; when called
		// inside a larger transaction this joins it.
		db.beginTransaction();
		try {
			moveByIdNoTransaction(customerId, sourceId, newParentId, newName,
				conflictResolution);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void moveByIdNoTransaction(String customerId, String sourceId,
		String newParentId, String newName,
		ConflictResolution conflictResolution) throws CloudDriveException,
		InvalidParameterException {
		// Only these four columns are copied, so moveObject edits just name, parent and extension,
		// and updateObject writes back no other column.
		final Cursor sourceObject = getObject(sourceId, new String[]{
			"objectId", "type", "parentObjectId", "name"});
		final ContentValues destinationObject = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(sourceObject,
			destinationObject);
		final String sourceParentId = sourceObject.getString(2);

		sourceObject.close();
		// A move to the same parent with no new name, or the exact same name, only refreshes the
		// parent's timestamp. The comparison is case-sensitive, so a case-only rename such as "a"
		// to "A" still goes through moveObject.
		if (newParentId.equals(destinationObject.getAsString("parentObjectId"))
			&& (newName == null || newName.equals(destinationObject
			.getAsString("name")))) {
			touch(newParentId);
		} else {
			// false means the source folder was merged into an existing folder and then deleted,
			// so there is no row left to update or file to rename.
			if (moveObject(customerId, destinationObject, newParentId, newName,
				conflictResolution)) {
				// The source path has to be computed before updateObject rewrites the row; the
				// destination path comes from the edited values.
				final File source = localFile(customerId, getPath(sourceId));
				final File destination = localFile(customerId,
					getPath(destinationObject));
				updateObject(sourceId, destinationObject);
				touch(sourceParentId);
				if (sourceParentId != newParentId) {
					touch(newParentId);
				}

				// The local rename comes after the row update, so a failure here throws before the
				// enclosing transaction is marked successful and the row change is undone.
				if (!source.renameTo(destination)) {
					throw new CloudDriveException("move local file " + source
						+ " to " + destination + " failed");
				}
			} else {
				touch(sourceParentId);
				if (sourceParentId != newParentId) {
					touch(newParentId);
				}
			}
		}
	}

	/**
	 * Validates a move or create and rewrites name, parentObjectId and, for files, extension in
	 * the given values without writing that row. It returns false only when a folder was merged
	 * into a same-named folder.
	 */
	private boolean moveObject(String customerId, ContentValues object,
		String newParentId, String newName,
		ConflictResolution conflictResolution) throws CloudDriveException {
		final ObjectType objectType = ObjectType.fromString(object
			.getAsString("type"));
		// Objects whose type reports isSpecial can be neither moved nor used as copy sources.
		if (objectType.isSpecial()) {
			throw new InvalidParameterException(
				"cannot move special object (type: " + objectType.toString()
					+ ")");
		}

		// possibly rename object
		String destinationName = newName;
		if (destinationName == null) {
			destinationName = object.getAsString("name");
		}
		// Validation applies to the name actually used, whether it is the new one or the kept one.
		validateName(destinationName);

		// check new parent type
		final Cursor newParent = getObject(newParentId,
			new String[]{"type"});
		final ObjectType newParentType = ObjectType.fromString(newParent
			.getString(0));
		newParent.close();
		// The target parent must exist (getObject throws otherwise) and must be a folder.
		if (!newParentType.isFolder()) {
			throw new InvalidParameterException("parent " + newParentId
				+ " is not a folder.");
		}
		// This blocks moving a folder into itself or its own subtree. For a new object there is no
		// objectId, the walk reaches the root without a match, and the check passes.
		if (isAncestorOf(object.getAsString("objectId"), newParentId)) {
			throw new InvalidParameterException(
				"cannot move folder into descendant or self");
		}

		// get name conflicts
		final Cursor conflictCursor = getChild(newParentId, destinationName,
			new String[]{"objectId", "type"});
		// The name match is case-insensitive because of the column's collation. A match with the
		// object itself, as in a case-only rename, is not a conflict, and the && keeps getString
		// from running on an empty cursor.
		final boolean conflict = conflictCursor.getCount() == 1
			&& !conflictCursor.getString(0).equals(
			object.getAsString("objectId"));
		String conflictId = null;
		ObjectType conflictType = null;
		if (conflict) {
			conflictId = conflictCursor.getString(0);
			conflictType = ObjectType.fromString(conflictCursor.getString(1));
		}

		conflictCursor.close();
		if (conflict) {
			switch (conflictResolution) {
				case NONE: {
					throw new ObjectAlreadyExistsException(destinationName
						+ " already exists in parent " + newParentId);
				}
				case OVERWRITE: {
					// OVERWRITE deletes the existing object and its whole subtree, rows and files,
					// before this one takes the name.
					removeById(customerId, conflictId);
					break;
				}
				case MERGE: {
					// Only a folder landing on a folder is merged: its children move across and
					// the source folder is removed. Any other pairing falls back to renaming, just
					// like RENAME.
					if (objectType.equals(ObjectType.FOLDER)
						&& conflictType.equals(ObjectType.FOLDER)) {
						mergeFolders(customerId,
							object.getAsString("objectId"), conflictId);
						return false;
					} else {
						destinationName = generateNewName(customerId,
							newParentId, destinationName);
					}
					break;
				}
				case RENAME: {
					destinationName = generateNewName(customerId, newParentId,
						destinationName);
					break;
				}
			}
		}

		object.put("name", destinationName);
		object.put("parentObjectId", newParentId);

		// The extension column is only set for files whose new name has one; folders never get one
		// here.
		if (objectType.equals(ObjectType.FILE)) {
			final String extension = getExtension(destinationName);
			if (extension != null) {
				object.put("extension", extension);
			}
		}
		return true;
	}

	private void copyById(String customerId, String sourceId,
		String newParentId, String newName,
		ConflictResolution conflictResolution) throws CloudDriveException {
		// Copies never merge: MERGE becomes NONE, so a clash throws ObjectAlreadyExistsException.
		if (conflictResolution.equals(ConflictResolution.MERGE)) {
			conflictResolution = ConflictResolution.NONE;
		}

		final Cursor sourceObject = getObject(sourceId, null);
		final ContentValues copy = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(sourceObject, copy);
		sourceObject.close();
		// The copy gets a fresh creation date and version 0; touch(copy) below gives it a fresh
		// lastUpdatedDate too.
		copy.put("creationDate", new Date().getTime());
		copy.put("version", 0);
		// Copying onto the same parent and name copies nothing and only touches the parent. With
		// RENAME it goes ahead and yields a sibling such as "a (2).txt".
		if (newParentId.equals(copy.getAsString("parentObjectId"))
			&& (newName == null || newName.equals(copy.getAsString("name")))
			&& !conflictResolution.equals(ConflictResolution.RENAME)) {
			touch(newParentId);
		} else {
			touch(copy);
			final String copyId;
			db.beginTransaction();
			try {
				// moveObject returns false only for MERGE, which was replaced above, so this
				// branch is not expected to run.
				if (!moveObject(customerId, copy, newParentId, newName,
					conflictResolution)) {
					throw new RuntimeException("copy failed");
				}
				// Clearing objectId lets SQLite assign a new integer primary key instead of
				// clashing with the source row.
				copy.putNull("objectId");
				copyId = String.valueOf(db.insertOrThrow(OBJECT_TABLE, null,
					copy));

				touch(newParentId);
				final File source = localFile(customerId, getPath(sourceId));
				final File destination = localFile(customerId, getPath(copy));
				try {
					// The local copy happens inside the transaction, so an I/O failure rolls back
					// the new row.
					copyLocalFile(source, destination);
				} catch (IOException e) {
					throw new CloudDriveException("copy local file " + source
						+ " to " + destination + " failed", e);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			// Children are copied only after the parent's copy has committed, each by a recursive
			// call with its own name and NONE. A failure part way leaves a partial copy.
			final Cursor children = getChildren(sourceId, new String[]{
				"objectId", "name"});
			while (!children.isAfterLast()) {
				copyById(customerId, children.getString(0), copyId,
					children.getString(1), ConflictResolution.NONE);
				children.moveToNext();
			}
			children.close();
		}
	}

	/**
	 * A folder is copied as a new empty directory, and its children are copied later by copyById.
	 * A file's bytes are moved with a single channel transfer.
	 */
	private void copyLocalFile(File source, File destination)
		throws IOException {
		if (source.isDirectory()) {
			if (!destination.mkdir()) {
				throw new IOException("could not create directory "
					+ destination);
			}
		} else {
			assert source.isFile();
			final FileChannel srcChannel = new FileInputStream(source)
				.getChannel();
			final FileChannel dstChannel = new FileOutputStream(destination)
				.getChannel();
			srcChannel.transferTo(0, srcChannel.size(), dstChannel);
			srcChannel.close();
			dstChannel.close();
		}
	}

	private void removeById(String customerId, String id)
		throws CloudDriveException {
		// Type, parent and name are read up front because the row is deleted before the local file
		// is removed.
		final Cursor object = getObject(id, new String[]{"type",
			"parentObjectId", "name"});
		final ObjectType objectType = ObjectType
			.fromString(object.getString(0));
		final String parentId = object.getString(1);
		// Despite its name, this holds the object's own path, parent path plus name, which is
		// needed to find its local file once the row is gone.
		final Path parentPath = getPath(parentId, object.getString(2));
		object.close();
		if (objectType.isSpecial()) {
			throw new InvalidParameterException(
				"cannot remove special object (type: "
					+ objectType.toString() + ")");
		}

		// Children are removed first, each in its own transaction, so that a folder's directory is
		// empty when File.delete runs, since delete fails on a non-empty directory.
		removeChildren(customerId, id);
		db.beginTransaction();
		try {
			final int rowsDeleted = db.delete(OBJECT_TABLE, "objectId = ?",
				new String[]{id});
			// Exactly one row should go; any other count aborts before the local file is touched.
			if (rowsDeleted != 1) {
				throw new CloudDriveException("delete object " + id
					+ " failed: " + rowsDeleted + " rows deleted");
			}
			touch(parentId);

			final File localFile = localFile(customerId, parentPath);
			// A failed local delete throws before the transaction is marked successful, so the row
			// deletion is rolled back. Children deleted earlier stay deleted.
			if (!localFile.delete()) {
				throw new CloudDriveException("delete local file " + localFile
					+ " failed.");
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void removeChildren(String customerId, String rootId)
		throws CloudDriveException {
		// Works on a cursor opened before any deletions; each child is removed recursively through
		// removeById.
		final Cursor children = getChildren(rootId, new String[]{"objectId"});
		while (!children.isAfterLast()) {
			removeById(customerId, children.getString(0));
			children.moveToNext();
		}
		children.close();
	}

	private void recycleById(String customerId, String id)
		throws CloudDriveException {
		// getPath gives the root an empty path, and the root cannot be recycled.
		final Path path = getPath(id);
		if (path.isRoot()) {
			throw new InvalidParameterException("cannot recycle root");
		}
		// Dropping the last element leaves the path of the parent folder, which restoreById later
		// resolves back to an id.
		path.removeLast();

		final ContentValues parentPathValue = new ContentValues();
		parentPathValue.put("parentPathBeforeRecycle", path.toString());

		// Recording the old location, marking the whole subtree RECYCLED and the move into the bin
		// all commit together. RENAME avoids clashes with same-named items already in the bin.
		db.beginTransaction();
		try {
			updateObject(id, parentPathValue);
			setStatus(id, ObjectStatus.RECYCLED);
			moveByIdNoTransaction(customerId, id, recycleBinId(customerId),
				null, ConflictResolution.RENAME);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private String recycleBinId(String customerId) throws CloudDriveException {
		// Found by path on every call, which also creates the customer's root and bin if they do
		// not exist yet.
		return getIdByPath(customerId, "/" + RECYCLE_NAME);
	}

	private void restoreById(String customerId, String id)
		throws CloudDriveException {
		if (id.equals(recycleBinId(customerId))) {
			throw new InvalidParameterException("cannot restore recycle bin");
		}

		final Cursor object = getObject(id, new String[]{"status",
			"parentPathBeforeRecycle"});
		final ObjectStatus status = ObjectStatus.valueOf(object
			.getString(0));
		if (!status.equals(ObjectStatus.RECYCLED)) {
			object.close();
			throw new InvalidParameterException("object " + id
				+ " is not recycled");
		}
		// The original parent is resolved without creating folders, so if it has since been
		// removed the restore fails with MetadataNotFoundException.
		final String parentId = getIdByPath(customerId,
			object.getString(1));
		object.close();

		final ContentValues parentPathValue = new ContentValues();
		parentPathValue.putNull("parentPathBeforeRecycle");

		// Clears the saved path, marks the subtree AVAILABLE and moves it back in one transaction.
		// MERGE joins a restored folder with an existing folder of the same name, and other
		// clashes get a numbered name.
		db.beginTransaction();
		try {
			updateObject(id, parentPathValue);
			setStatus(id, ObjectStatus.AVAILABLE);
			moveByIdNoTransaction(customerId, id, parentId, null,
				ConflictResolution.MERGE);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Matches the where expression for this customer, drops excluded ids, then appends includeIds
	 * that were neither excluded nor already matched. Matched ids keep query order, and repeated
	 * includeIds are not collapsed.
	 */
	private List<String> getBulkIds(String customerId,
		String whereExpression, List<String> includeIds,
		List<String> excludeIds) {
		final Set<String> excludeIdSet;
		if (excludeIds == null) {
			excludeIdSet = Collections.emptySet();
		} else {
			excludeIdSet = new HashSet<String>(excludeIds);
		}

		final SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(OBJECT_TABLE);
		// SQLiteQueryBuilder joins this appended clause and the customerId selection with AND, so
		// both must hold.
		query.appendWhere(whereExpression);

		final Cursor objects = query.query(db, new String[]{"objectId"},
			"customerId = ?", new String[]{customerId}, null, null, null);
		final List<String> ids = new ArrayList<String>();
		final Set<String> idSet = new HashSet<String>();
		objects.moveToFirst();
		while (!objects.isAfterLast()) {
			final String id = objects.getString(0);
			if (!excludeIdSet.contains(id)) {
				ids.add(id);
				idSet.add(id);
			}
			objects.moveToNext();
		}
		objects.close();

		if (includeIds != null) {
			for (String includeId : includeIds) {
				if (!excludeIdSet.contains(includeId)
					&& !idSet.contains(includeId)) {
					ids.add(includeId);
				}
			}
		}

		return ids;
	}

	private void setStatus(String id, ObjectStatus status)
		throws CloudDriveException {
		// The new status is written to the object and every descendant.
		final ContentValues statusValue = new ContentValues();
		statusValue.put("status", status.toString());
		updateObjectRecursive(id, statusValue);
	}

	/**
	 * Reusing one ContentValues down the tree works because updateObject overwrites its version
	 * entry for each object before writing.
	 */
	private void updateObjectRecursive(String id, ContentValues values)
		throws CloudDriveException {
		updateObject(id, values);
		final Cursor children = getChildren(id, new String[]{"objectId"});
		while (!children.isAfterLast()) {
			updateObjectRecursive(children.getString(0), values);
			children.moveToNext();
		}
		children.close();
	}

	/**
	 * Adds version+1 to the caller's values before writing, so each update raises the version by
	 * one. An unknown id throws MetadataNotFoundException from getObject.
	 */
	private void updateObject(String id, ContentValues values)
		throws CloudDriveException {
		final Cursor object = getObject(id, new String[]{"version"});
		final int version = object.getInt(0);
		object.close();
		values.put("version", version + 1);

		final int result = db.update(OBJECT_TABLE, values, "objectId = ?",
			new String[]{id});
		if (result != 1) {
			throw new CloudDriveException("update object failed: " + result
				+ " rows updated");
		}
	}

	/**
	 * Moves each child of source into destination with MERGE, so nested same-named folders merge
	 * recursively, then deletes the now-empty source folder.
	 */
	private void mergeFolders(String customerId, String sourceId,
		String destinationId) throws CloudDriveException {
		final Cursor children = getChildren(sourceId, new String[]{
			"objectId", "name"});
		while (!children.isAfterLast()) {
			moveById(customerId, children.getString(0), destinationId,
				children.getString(1), ConflictResolution.MERGE);
			children.moveToNext();
		}
		children.close();

		removeById(customerId, sourceId);
	}

	private void validateName(String name) throws CloudDriveException {
		if (name == null) {
			throw new InvalidParameterException("name cannot be null");
		}
		// Allows 1 to 200 characters with no / : ? * | \ < > or quote; whitespace is refused only
		// as the first character. "a b" passes, while " a" and "" fail.
		if (!name
			.matches("^[^/:?*|\\\\<>\"\\s][^/:?*|\\\\<>\"]{0,199}$")) {
			throw new InvalidParameterException("invalid name: " + name);
		}
	}

	/**
	 * Walks the parent chain upward from descendantId until it reaches the root; an id counts as
	 * its own ancestor.
	 */
	private boolean isAncestorOf(String ancestorId, String descendantId)
		throws MetadataNotFoundException {
		String currentId = descendantId;
		while (currentId != null) {
			if (currentId.equals(ancestorId)) {
				return true;
			}
			final Cursor current = getObject(currentId,
				new String[]{"parentObjectId"});
			currentId = current.getString(0);
			current.close();
		}
		return false;
	}

	/**
	 * Builds the next free "base (n).ext" name. With "a.txt" and siblings "a (2).txt" and "a
	 * (5).txt" it returns "a (6).txt"; with no numbered siblings it returns "a (2).txt".
	 */
	private String generateNewName(String customerId, String parentId,
		String name) {
		String baseName = name;
		String extension = getExtension(name);
		if (extension == null) {
			extension = "";
		} else {
			extension = "." + extension;
			baseName = name.substring(0, name.length() - extension.length());
		}
		// The offset skips the base name and " (": for base "a", the number in "a (5).txt" (length
		// 9, extension length 4) is substring(3, 9 - 4 - 1 = 4) = "5".
		final int baseNameIndex = baseName.length() + 2;
		final int extensionLength = extension.length();

		// The LIKE pattern is base, then " (", any text, ")" and the extension; LIKE ignores ASCII
		// case, matching the column's case-insensitive names.
		final Cursor conflictCursor = db.query(OBJECT_TABLE,
			new String[]{"name"},
			"parentObjectId = ? and name like ? || ' (%)' || ?",
			new String[]{parentId, baseName, extension},
			null, null, null);
		long nextValidValue = 2;
		conflictCursor.moveToFirst();
		while (!conflictCursor.isAfterLast()) {
			final int length = conflictCursor.getString(0).length();
			final String value = conflictCursor.getString(0).substring(
				baseNameIndex, length - extensionLength - 1);
			try {
				final long valueNumber = Long.valueOf(value);
				if (valueNumber >= nextValidValue) {
					nextValidValue = valueNumber + 1;
				}
			} catch (NumberFormatException e) {
			}
			conflictCursor.moveToNext();
		}
		conflictCursor.close();
		return baseName + " (" + nextValidValue + ")" + extension;
	}

	/**
	 * Returns the text after the last dot: "archive.tar.gz" gives "gz", ".profile" gives
	 * "profile", and "name." or a name without a dot gives null.
	 */
	private String getExtension(String name) {
		final int dotIndex = name.lastIndexOf('.');
		if (dotIndex != -1 && dotIndex < name.length() - 1) {
			return name.substring(dotIndex + 1);
		} else {
			return null;
		}
	}

	/**
	 * Sets the fields shared by every new object; callers add type and status, and moveObject or
	 * the caller adds parent and name.
	 */
	private ContentValues newObjectValues(String customerId) {
		final ContentValues newObject = new ContentValues();
		newObject.put("customerId", customerId);
		final long creationDate = new Date().getTime();
		newObject.put("creationDate", creationDate);
		newObject.put("lastUpdatedDate", creationDate);
		newObject.put("hidden", false);
		newObject.put("payerId", CORE_MERCHANTID);
		newObject.put("version", 0);
		return newObject;
	}

	/**
	 * moveObject validates the name and fills in name, parent and extension before the insert. The
	 * rowid returned by insertOrThrow, as a string, becomes the object's id.
	 */
	private String createObject(String customerId, String parentId,
		String name, ConflictResolution conflictResolution,
		ContentValues object) throws CloudDriveException {
		moveObject(customerId, object, parentId, name, conflictResolution);
		return String.valueOf(db.insertOrThrow(OBJECT_TABLE, null, object));
	}

	/**
	 * Called by getRoot when a customer has no root. The root row has null parent and name, the
	 * bin is inserted directly without name validation, and four default folders are added. None
	 * of these steps calls getRoot.
	 */
	private Cursor createRoot(String customerId, String[] fields)
		throws CloudDriveException {
		final ContentValues root = newObjectValues(customerId);
		root.put("type", ObjectType.ROOT.toString());
		root.put("status", ObjectStatus.AVAILABLE.toString());
		final String rootId = String.valueOf(db.insertOrThrow(OBJECT_TABLE,
			null, root));
		// localRoot is a directory that is local to the device
		createLocalFolder(customerId, new Path());

		// add recycle bin
		final ContentValues recycleBin = newObjectValues(customerId);
		recycleBin.put("type", ObjectType.RECYCLE.toString());
		recycleBin.put("status", ObjectStatus.RECYCLED.toString());
		recycleBin.put("parentObjectId", rootId);
		recycleBin.put("name", RECYCLE_NAME);
		// The bin is stored with RECYCLED status, and restoreById refuses to restore it.
		db.insertOrThrow(OBJECT_TABLE, null, recycleBin);
		// recycleBin is also a directory that is local to the device
		createLocalFolder(customerId, getPath(recycleBin));

		// add default folders
		createFolderById(customerId, rootId, "Documents");
		createFolderById(customerId, rootId, "Music");
		createFolderById(customerId, rootId, "Pictures");
		createFolderById(customerId, rootId, "Videos");
		return getObject(rootId, fields);
	}

	/**
	 * mkdir creates one level only, so the parent directory must already exist. A directory
	 * already on disk is an error, even when no row refers to it.
	 */
	private void createLocalFolder(String customerId, Path path)
		throws CloudDriveException {
		final File newFolder = localFile(customerId, path);
		if (newFolder.exists()) {
			throw new CloudDriveException("folder " + newFolder
				+ " already exists locally");
		}
		if (!newFolder.mkdir()) {
			throw new CloudDriveException("create local folder " + newFolder
				+ " failed");
		}
	}

	private File localFile(String customerId, Path path) {
		// Joins the storage prefix, the customer id and the path string, as in localPath.
		return new File(localPath(customerId, path.toString()));
	}

	private String localPath(String customerId, String path) {
		return MOCK_CLOUD_DRIVE_LOCATION + customerId + path;
	}

	private void touch(ContentValues object) {
		// Only sets the timestamp in the given values; the caller still has to write them.
		object.put("lastUpdatedDate", new Date().getTime());
	}

	/**
	 * Writes a fresh lastUpdatedDate and, through updateObject, a new version for the object.
	 */
	private void touch(String objectId) throws CloudDriveException {
		final ContentValues updatedDateValue = new ContentValues();
		touch(updatedDateValue);
		updateObject(objectId, updatedDateValue);
	}

	/**
	 * Walks from the customer's root one element at a time, matching names case-insensitively. An
	 * empty path returns the root id, and missing elements are created or throw depending on
	 * createMissingFolders.
	 */
	private String getIdByPath(String customerId, Path path,
		boolean createMissingFolders) throws CloudDriveException {
		final Cursor object = getRoot(customerId, new String[]{"objectId"});
		String currentId = object.getString(0);
		object.close();

		for (String pathElement : path) {
			final Cursor child = getChild(currentId, pathElement,
				new String[]{"objectId"});
			if (child.getCount() > 0) {
				currentId = child.getString(0);
				child.close();
			} else if (createMissingFolders) {
				child.close();
				currentId = createFolderById(customerId, currentId,
					pathElement);
			} else {
				child.close();
				throw new MetadataNotFoundException(path + " does not exist");
			}
		}
		return currentId;
	}

	private String getIdByPath(String customerId, String path)
		throws CloudDriveException {
		return getIdByPath(customerId, new Path(path), false);
	}

	/**
	 * Climbs parent links from id, adding each name to the front, until it reaches a row with no
	 * parent. The root's own null name is never added, and an object d levels deep costs d+1
	 * queries.
	 */
	private Path getPath(String id) throws InvalidParameterException,
		MetadataNotFoundException {
		if (id == null) {
			throw new InvalidParameterException("null id");
		}
		final Path path = new Path();
		String currentId = id;
		while (true) {
			final Cursor object = getObject(currentId, new String[]{
				"parentObjectId", "name"});
			currentId = object.getString(0);
			final String name = object.getString(1);
			object.close();
			if (currentId == null) {
				return path;
			} else {
				path.prepend(name);
			}
		}
	}

	/**
	 * A null parent means the root, which has the empty path; otherwise the parent's path plus
	 * name.
	 */
	private Path getPath(String parentObjectId, String name)
		throws MetadataNotFoundException {
		final Path path;
		if (parentObjectId == null) {
			path = new Path();
		} else {
			try {
				path = getPath(parentObjectId);
			} catch (InvalidParameterException e) {
				// parentObjectId is non-null on this branch, so getPath's null-id exception cannot
				// occur and is only rethrown unchecked.
				throw new RuntimeException(e);
			}
			path.append(name);
		}
		return path;
	}

	private Path getPath(ContentValues object) throws MetadataNotFoundException {
		// Works on values not yet written, so it gives the path an object will have after insert
		// or update.
		return getPath(object.getAsString("parentObjectId"),
			object.getAsString("name"));
	}

	/**
	 * Returns a cursor on the single matching row, with null fields meaning all table columns; the
	 * caller must close it. A missing id throws instead of returning an empty cursor.
	 */
	private Cursor getObject(String id, String[] fields)
		throws MetadataNotFoundException {
		final Cursor object = db.query(OBJECT_TABLE, fields, "objectId = ?",
			new String[]{id}, null, null, null);
		if (object.getCount() == 0) {
			throw new MetadataNotFoundException("no object with id " + id);
		}
		object.moveToFirst();
		return object;
	}

	/**
	 * Finds the customer's root row, creating the root, recycle bin and default folders on first
	 * use, and returns a cursor on it.
	 */
	private Cursor getRoot(String customerId, String[] fields)
		throws CloudDriveException {
		if (customerId == null) {
			throw new CloudDriveException("null customerId");
		}
		Cursor object = db.query(OBJECT_TABLE, fields,
			"customerId = ? and type = ?", new String[]{customerId,
				ObjectType.ROOT.toString(),}, null, null, null);
		object.moveToFirst();
		if (object.getCount() == 0) {
			object.close();
			object = createRoot(customerId, fields);
		}
		// Reached with more than one row only if the table holds several roots for one customer.
		if (object.getCount() != 1) {
			throw new IllegalStateException(
				"should be at least and at most 1 root");
		}
		return object;
	}

	/**
	 * Case-insensitive lookup through the nocase column. The unique constraint allows at most one
	 * match, and when none exists the cursor is already past the end.
	 */
	private Cursor getChild(String parentId, String name, String[] fields) {
		final Cursor object = db.query(OBJECT_TABLE, fields,
			"parentObjectId = ? and name = ?", new String[]{parentId,
				name}, null, null, null);
		assert object.getCount() == 0 || object.getCount() == 1;
		object.moveToFirst();
		return object;
	}

	/**
	 * Returns the cursor on its first row; with no children isAfterLast is true at once, so
	 * callers' loops simply do nothing.
	 */
	private Cursor getChildren(String parentId, String[] fields) {
		final Cursor object = db.query(OBJECT_TABLE, fields,
			"parentObjectId = ?", new String[]{parentId}, null, null, null);
		object.moveToFirst();
		return object;
	}

	@Override
	public ObjectInfo createByPath(String customerId, ObjectType type, String parentPath,
			String name, boolean overwrite, ConflictResolution conflictResolution,
			OperationMonitor operationMonitor) throws CloudDriveException,
			InterruptedException {
		return null;
	}

	@Override
	public ObjectInfo createById(String customerId, ObjectType type, String parentId,
			String name, boolean overwrite, ConflictResolution conflictResolution,
			OperationMonitor operationMonitor) throws CloudDriveException,
			InterruptedException {
		return null;
	}

	@Override
	public UploadUrlResponse getUploadUrlById(String customerId, String objectId, long length, OperationMonitor operationMonitor) throws CloudDriveException, InterruptedException {
		return null;
	}

	@Override
	public UploadUrlResponse getUploadUrlByPath(String customerId, String fullPath, long length, OperationMonitor operationMonitor) throws CloudDriveException, InterruptedException {
		return null;
	}

	@Override
	public void completeFileUploadById(String customerId, String objectId, String storageKey) throws CloudDriveException, InterruptedException {
	}

	@Override
	public void completeFileUploadByPath(String customerId, String fullPath, String storageKey) throws CloudDriveException, InterruptedException {
	}

	@Override
	public URL getDownloadUrlById(String customerId, String id, OperationMonitor operationMonitor) throws CloudDriveException, InterruptedException {
		return null;
	}

	@Override
	public URL getDownloadUrlByPath(String customerId, String fullPath, OperationMonitor operationMonitor) throws CloudDriveException, InterruptedException {
		return null;
	}

	@Override
	public List<Asset> listAssets(String customerId, String objectId,
			OperationMonitor operationMonitor) throws InterruptedException {
		return null;
	}

	@Override
	public void downloadFileFromUrl(OutputStream data, URL url)
			throws CloudDriveException, InterruptedException {
	}

	@Override
	public long getMinimumSupportedVersion() throws CloudDriveException,
			InterruptedException {
		return 0;
	}

	@Override
	public boolean isVersionSupported(long versionCode) throws CloudDriveException,
			InterruptedException {
		return true;
	}

	@Override
	public Map<String, List<Asset>> listAssetsBulk(String customerId, String query,
			Set<String> inclusionIds, Set<String> exclusionIds, OperationMonitor operationMonitor)
			throws CloudDriveException, InterruptedException {
		return null;
	}

	@Override
	public void uploadFileByObjectId(String customerId, String objectId,
			String name, File file, OperationMonitor operationMonitor) throws CloudDriveException, InterruptedException {
	}

	@Override
	public AccountDetails getAccountDetails(String customerId) throws CloudDriveException, InterruptedException {
		return null;
	}

	@Override
	public void createAccount(String customerId, String termsOfUse) throws CloudDriveException, InterruptedException {
	}

	/**
	 * Device identity is not modelled, so both parts of the returned id are null.
	 */
	@Override
	public DeviceId getDeviceId() {
		return new DeviceId(null, null);
	}

	@Override
	public void clearCachedEndpoints() {}

	@Override
	public EndpointInfo getEndpointInfo(String customerId) throws CloudDriveException, InterruptedException {
		// Gives a fixed endpoint whatever the customer; no lookup or caching takes place.
		return new EndpointInfo(true, "www.amazon.com");
	}

}
