package com.amazon.kindle.cms.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import com.amazon.kindle.cms.ipc.Digest;
import com.amazon.kindle.cms.ipc.Digestible;
import com.amazon.kindle.cms.ipc.UpdatePayload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Sync state tracking class. Supports locking modes to prevent writing and
 * syncing from interfering with each other and consistently reports the current
 * hash value.
 */
final class SyncState {
	private static final String TAG = "CmsApi.SyncState";
	private final SQLiteDatabase m_db;
	private final String m_sourceId;
	private final Lock m_accessLock;
	private final Condition m_canChangeCondition;
	private final Condition m_canQueryCondition;
	private String m_current;
	private final Digest m_digest;
	/**
	 * A positive value counts changes in progress, a negative value is minus the number of queries
	 * in progress, and zero means idle. Changes share with each other and queries share with each
	 * other, but the two never overlap.
	 */
	private int m_lockCount;
	/**
	 * Uptime in milliseconds when the last concurrent change ended. uptimeMillis is unaffected by
	 * wall-clock changes.
	 */
	private long m_changeEndedTime;

	// Time in milliseconds that must pass after the last change before a
	// query may proceed.
	private static final long QUIESCENT_PERIOD = 5000;

	/**
	 * Constructor.
	 * 
	 * @param db
	 *            Pointer to the CMSApi SQLiteDatabase object.
	 * @param sourceId
	 *            String containing the source ID unique to this instance.
	 */
	SyncState(SQLiteDatabase db, String sourceId) {
		m_sourceId = sourceId;
		m_db = db;
		// m_current starts from the persisted digest, so currentValue is meaningful before any
		// save.
		m_digest = readDigest();
		m_current = m_digest.currentValue();
		m_accessLock = new ReentrantLock();
		m_canChangeCondition = m_accessLock.newCondition();
		m_canQueryCondition = m_accessLock.newCondition();
	}

	/**
	 * Outputs the current value of the hash of all CMS transactions. A server
	 * can compare this value to its copy of the hash, matching values mean
	 * identical sync states.
	 * 
	 * @return The current hash value.
	 */
	String currentValue() {
		// Reflects only the last save or construction. addEntry changes the digest but not this
		// value until save() runs.
		return m_current;
	}

	/**
	 * Resets the hash of all CMS transactions.
	 */
	void reset() {
		m_digest.reset();
		save();
	}

	/**
	 * Adds entries to the CMS Sync hash tracker.
	 * 
	 * @param userStatusId
	 *            UserId associated with user status changes or an empty string
	 *            if no user status changed.
	 * @param libraryId
	 *            ID of the library item being added or modified.
	 * @param entryId
	 *            Entry URI for the item being added or modified.
	 * @param row
	 *            The tuple to be added to the library. This may be
	 *            <code>null</code>.
	 */
	void addEntry(String userStatusId, String libraryId, String entryId,
			UpdatePayload row) {
		// An empty userStatusId adds nothing for the user, so changes without a user status are
		// hashed without it.
		if (!userStatusId.equals("")) {
			m_digest.add(userStatusId);
		}
		m_digest.add(libraryId);
		m_digest.add(entryId);
		if (row != null && row instanceof Digestible) {
			((Digestible) row).digest(m_digest);
		}
	}

	/**
	 * Saves the current state of the digest into the database.
	 */
	void save() {
		String data;
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(
					new Base64OutputStream(stream, Base64.NO_PADDING | Base64.NO_WRAP));
			m_digest.persist(output);
			output.flush();
			// Closing the Base64 stream writes out any final partial group, so reading the bytes
			// before close could lose the tail.
			output.close();
			data = new String(stream.toByteArray());
		} catch (IOException ex) {
			Log.e(TAG, "Unable to persist sync hash state", ex);
			// A serialization failure is only logged, and the row is still written with an empty
			// state.
			data = "";
		}
		ContentValues values = new ContentValues();
		values.put("source_id", m_sourceId);
		values.put("hash_state", data);
		// replaceOrThrow throws SQLException on failure, which leaves m_current at its previous
		// value.
		m_db.replaceOrThrow("sync_hashes", null, values);
		m_current = m_digest.currentValue();
	}

	/**
	 * Acquires the database lock for making changes to the database. Used by
	 * methods that affect the database.
	 */
	void lockForChange() {
		m_accessLock.lock();
		try {
			while (m_lockCount < 0) {
				try {
					m_canChangeCondition.await();
				} catch (InterruptedException ex) {
					// ignored
				}
			}
			++m_lockCount;
		} finally {
			m_accessLock.unlock();
		}
	}

	/**
	 * Releases the database lock, signalling any threads waiting for access to
	 * change the database or to query the database.
	 */
	void unlockForChange() {
		m_accessLock.lock();
		try {
			// The end time is recorded only when the last concurrent change releases.
			if (--m_lockCount == 0) {
				m_changeEndedTime = SystemClock.uptimeMillis();
			}
			m_canQueryCondition.signalAll();
		} finally {
			m_accessLock.unlock();
		}
	}

	/**
	 * Locks access to the database for querying.
	 */
	void lockForQuery() {
		m_accessLock.lock();
		try {
			while (m_lockCount > 0) {
				try {
					m_canQueryCondition.await();
				} catch (InterruptedException ex) {
					// ignored
				}
			}
			// Only the first query after a change, which moves the count from 0 to -1, waits for
			// the quiet period; later overlapping queries skip it. For example, if a change ended
			// at uptime 10000 and the query arrives at 12000, it sleeps 3000 ms.
			if (m_lockCount-- == 0) {
				long now = SystemClock.uptimeMillis();
				// The sleep runs with m_accessLock held, so every other lock and unlock call waits
				// until it ends. An interrupted sleep recomputes the remaining time and sleeps
				// again.
				while (now - m_changeEndedTime < QUIESCENT_PERIOD) {
					try {
						Thread.sleep(QUIESCENT_PERIOD
								+ m_changeEndedTime - now);
						break;
					} catch (InterruptedException ex) {
						now = SystemClock.uptimeMillis();
					}
				}
			}
		} finally {
			m_accessLock.unlock();
		}
	}

	/**
	 * Unlock the database access.
	 */
	void unlockForQuery() {
		m_accessLock.lock();
		try {
			++m_lockCount;
			m_canChangeCondition.signalAll();
		} finally {
			m_accessLock.unlock();
		}
	}

	/**
	 * Read the digest from the database.
	 * 
	 * @return The digest, or an empty digest if none could be read.
	 */
	private Digest readDigest() {
		String data = null;
		Cursor cursor = m_db.query("sync_hashes",
				new String[] { "hash_state" },
				"source_id = ?",
				new String[] { m_sourceId }, null, null, null);
		try {
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				data = cursor.getString(0);
			}
		} finally {
			cursor.close();
		}
		DataInputStream stream = null;
		// When no matching row exists, data stays null and a null stream is passed to Digest.
		if (data != null) {
			stream = new DataInputStream(new Base64InputStream(
					new ByteArrayInputStream(data.getBytes()), Base64.DEFAULT));
		}
		Digest digest;
		try {
			digest = new Digest(stream);
		} catch (IOException ex) {
			// An unreadable stored state is replaced by a fresh digest, so construction does not
			// fail on a corrupt row.
			Log.e(TAG, "Unable to read sync hash state", ex);
			digest = new Digest();
		}
		return digest;
	}
}
