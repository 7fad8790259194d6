/*
 * Polls the content manager for each watched Kindle document until it reaches a final location,
 * writing download state and error codes to the Database and posting pin events to
 * ObjectChangeNotifier through a Handler. The running thread is kept in the static currentThread,
 * guarded by the class lock; startWatching creates or reuses it, and done clears it only when
 * called from that same thread. The bookIds map, guarded by its own lock, is shared between
 * callers adding ids and the loop removing them, and its values hold the recorded location that
 * each new lookup is compared against. Each pass works on a copy of the keys, then sleeps and
 * counts down retriesRemaining.
 */
package com.amazon.clouddrive.task;

import android.content.Context;
import android.os.Handler;

import com.amazon.clouddrive.client.simple.ObjectChangeNotifier;
import com.amazon.clouddrive.cms.CmsConsumer;
import com.amazon.clouddrive.device.exception.CloudDriveException;
import com.amazon.clouddrive.localstorage.Database;
import com.amazon.clouddrive.localstorage.DocumentsError;
import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.kindle.cms.api.consumer.ContentException;
import com.amazon.zico.ZicoApplication;
import com.amazon.zico.exception.CmsFetchException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * KindleDocProgressThread is a class designed to poll the CMS for Kindle documents and determine when they have
 * finished downloading so that we can notify the ObjectChangeNotifier (and other interested parties).
 * <p>
 * After an initial creation to seed the book list, callers can add additional books by calling the startWatching
 * static method; that same method can also be used to kick off the thread if initial creation was done with an
 * empty list (or if the thread is dead because it has no more books to watch).
 * <p>
 * The thread stays alive to poll the CMS until there are no important books left to watch or a certain number
 * of total retries has passed (1500*200=300 seconds). If new books are added while the thread is running the total
 * number of retries will reset to the maximum.
 */
public class KindleDocProgressThread extends Thread {
    /**
     * Together with RETRIES, bounds the watch to about 1500 passes of 200 ms each, plus the time
     * spent querying.
     */
    private static final int SLEEP_TIME_MS = 200;
    private static final int RETRIES = 1500;
    /**
     * The live polling thread, or null; read and written only while holding the class lock.
     */
    private static KindleDocProgressThread currentThread = null;
    private CmsConsumer cmsConsumer;
    /**
     * Maps a document id to the location recorded for it; the value is null until the first
     * successful lookup. Guarded by synchronizing on the map itself.
     */
    private HashMap<String, ItemLocation> bookIds = new HashMap<String, ItemLocation>();
    /**
     * Counts down once per pass and goes back to RETRIES whenever a new id is added.
     */
    private int retriesRemaining;

    /**
     * Event kinds passed to notifyEvent; each maps to one or two ObjectChangeNotifier calls.
     */
    private enum NotifyType {
        QUEUED,
        STARTED,
        CANCELLED,
        SUCCESS,
        FAILED,
        COMPLETE
    }

    /**
     * Every notifier call is posted here, so listeners run on the Handler's thread rather than on
     * the polling thread.
     */
    private final Handler mPostHandler;

    public static void startWatching(String bookId, Context appContext) {
        // new Handler() binds to the calling thread's Looper, so this overload must be called from
        // a thread that has one, such as the main thread.
        startWatching(bookId, appContext, new Handler() {
        });
    }

    /**
     * If a polling task is active this will notify it that another book should be checked. If none is
     * active this will start a new one.
     */
    public static void startWatching(String bookId, Context appContext, Handler postHandler) {
        // Holding the class lock keeps this from interleaving with the end-of-pass empty check and
        // done().
        synchronized (KindleDocProgressThread.class) {
            // A new thread gets the Handler passed in here; when one is already running, its
            // existing Handler is kept and postHandler is ignored.
            if (currentThread == null) {
                currentThread = new KindleDocProgressThread(appContext, postHandler);
                currentThread.addDoc(bookId);
                currentThread.start();
            } else {
                // Resets even when the id is already watched, because addDoc resets only for new
                // ids.
                currentThread.resetRetries();
                currentThread.addDoc(bookId);
            }
        }
    }

    private static void done() {
        synchronized (KindleDocProgressThread.class) {
            // The identity check keeps a finishing thread from clearing a newer thread that has
            // replaced it.
            if (currentThread == Thread.currentThread()) {
                currentThread = null;
            }
        }
    }

    private ItemLocation getLocation(String bookId) {
        synchronized (bookIds) {
            return bookIds.get(bookId);
        }
    }

    private void putLocation(String bookId, ItemLocation location) {
        synchronized (bookIds) {
            bookIds.put(bookId, location);
        }
    }

    /**
     * Create a new KindleDocProgressThread that posts its notifications to the given Handler.
     */
    private KindleDocProgressThread(Context appContext, Handler postHandler) {
        cmsConsumer = new CmsConsumer(appContext);
        mPostHandler = postHandler;
    }

    private void resetRetries() {
        retriesRemaining = RETRIES;
    }

    /**
     * A duplicate id is ignored and does not reset the count; a new id starts with a null location
     * until it is first looked up.
     */
    private void addDoc(String bookId) {
        synchronized (bookIds) {
            if (!bookIds.containsKey(bookId)) {
                bookIds.put(bookId, null);
                resetRetries();
            }
        }
    }

    private void removeDoc(String bookId) {
        synchronized (bookIds) {
            bookIds.remove(bookId);
        }
    }

    /**
     * Returns a copy so the loop can iterate while other threads add or remove ids.
     */
    private ArrayList<String> getBookIdsCopy() {
        synchronized (bookIds) {
            return new ArrayList<String>(bookIds.keySet());
        }
    }

    private void notifyEvent(final NotifyType type, final String bookId) {
        notifyEvent(type, Collections.singleton(bookId));
    }

    // This only handles events that should affect the UI, everything else is persisted to the DB
    // by the time we get here.
    private void notifyEvent(final NotifyType type, final Collection<String> bookIds) {
        // The collection is read later on the Handler thread; callers pass either a fresh copy or
        // a singleton.
        mPostHandler.post(new Runnable() {
            @Override
            public void run() {
                for (String bookId : bookIds) {
                    switch (type) {
                    case QUEUED:
                        ObjectChangeNotifier.getInstance().notifyPinQueued(bookId);
                        break;
                    case STARTED:
                        ObjectChangeNotifier.getInstance().notifyPinStarted(bookId);
                        break;
                    case CANCELLED:
                        ObjectChangeNotifier.getInstance().notifyPinCancelled(bookId);
                        break;
                    case SUCCESS:
                        // SUCCESS sends a success notification and then a complete notification
                        // for the same id.
                        ObjectChangeNotifier.getInstance().notifyPinSuccess(bookId, null, null);
                        ObjectChangeNotifier.getInstance().notifyPinComplete(bookId);
                        break;
                    case COMPLETE:
                        ObjectChangeNotifier.getInstance().notifyPinComplete(bookId);
                        break;
                    case FAILED:
                        ObjectChangeNotifier.getInstance().notifyPinFail(bookId, new CloudDriveException());
                        break;
                    }
                }
            }
        });
    }

    private void notifyProgress(final String bookId, final int progress) {
        mPostHandler.post(new Runnable() {
            @Override
            public void run() {
                ObjectChangeNotifier.getInstance().notifyPinProgress(bookId, progress);
            }
        });
    }

    @Override
    public void run() {
        try {
            // Starts the full count here as well, even though addDoc already set it.
            resetRetries();
            while (retriesRemaining > 0) {
                ArrayList<String> snapshot = getBookIdsCopy();
                for (String bookId : snapshot) {
                    // Thread.interrupted clears the flag as it reads it. The break ends only this
                    // pass over the snapshot; the loop still goes on to the empty check and the
                    // sleep.
                    if (interrupted()) {
                        break;
                    }
                    try {
                        CmsConsumer.LocationAndNewStatus cmsResult = cmsConsumer.getItemLocation(bookId);
                        // A null result is turned into CmsFetchException so it takes the same
                        // catch path as a content manager error: it is logged and dropped from
                        // watching.
                        if (cmsResult == null) {
                            throw new CmsFetchException();
                        }
                        ItemLocation location = cmsResult.location;
                        ZicoApplication.LOG.debug("KindleDocProgress: Location : " + location.isLocal() + " ID: " + bookId);
    
                        // The first successful lookup stores the starting location, and later
                        // passes compare against it.
                        if (getLocation(bookId) == null) {
                            // Record the initial location.
                            putLocation(bookId, location);
                        }
    
                        // A local location means the download finished: it is recorded as a
                        // success with the error cleared, SUCCESS is posted and the id stops being
                        // watched.
                        if (location.isLocal()) {
                            Database.getInstance().setDocumentsLocalKindle(bookId, new Date(), cmsResult.isNew);
                            Database.getInstance().setDocumentsDownloadState(bookId, "success");
                            Database.getInstance().setDocumentsError(bookId, new DocumentsError(DocumentsError.ERROR_CODE_NONE));
                            notifyEvent(NotifyType.SUCCESS, bookId);
                            removeDoc(bookId);
    
                        } else if (location.equals(ItemLocation.CLOUD_DOWNLOADABLE)) {
                            // CLOUD_DOWNLOADABLE that differs from the recorded location, for
                            // example after a recorded DOWNLOADING_QUEUED, is reported as COMPLETE
                            // with no error. If the document has been downloadable since its first
                            // lookup, it stays watched.
                            if (!location.equals(getLocation(bookId))) {
                                Database.getInstance().setDocumentsError(bookId, new DocumentsError(DocumentsError.ERROR_CODE_NONE));
                                removeDoc(bookId);
                                notifyEvent(NotifyType.COMPLETE, bookId);
                            } else {
                                putLocation(bookId, location);
                            }
    
                        } else if (ItemLocation.DOWNLOADING_QUEUED.equals(location)) {
                            // The Database is written only when the location changes. The QUEUED
                            // event, however, is posted on any pass where the notifier's pin state
                            // is not already QUEUED.
                            if (!location.equals(getLocation(bookId))) {
                                Database.getInstance().setDocumentsDownloadState(bookId, "queued");
                                Database.getInstance().setDocumentsError(bookId, new DocumentsError(DocumentsError.ERROR_CODE_NONE));
                                putLocation(bookId, location);
                            }
                            // Comparing against the notifier's current state stops repeated passes
                            // from posting duplicate QUEUED events.
                            if (!ObjectChangeNotifier.getInstance().getObjectState(bookId).getPinState().equals(
                                    ObjectChangeNotifier.ObjectState.PinState.QUEUED)) {
                                notifyEvent(NotifyType.QUEUED, bookId);
                            }
    
                        } else if (ItemLocation.DOWNLOADING_ACTIVE.equals(location)) {
                            if (!location.equals(getLocation(bookId))) {
                                Database.getInstance().setDocumentsDownloadState(bookId, "started");
                                putLocation(bookId, location);
                                Database.getInstance().setDocumentsError(bookId, new DocumentsError(DocumentsError.ERROR_CODE_NONE));
                            }
                            if (!ObjectChangeNotifier.getInstance().getObjectState(bookId).getPinState().equals(
                                    ObjectChangeNotifier.ObjectState.PinState.STARTED)) {
                                notifyEvent(NotifyType.STARTED, bookId);
                            }
                            // Progress is fetched and posted on every pass while the download is
                            // active, not only when the location changes.
                            int progress = cmsConsumer.getProgressFromCms(bookId);
                            notifyProgress(bookId, progress);
    
                        } else if (ItemLocation.DOWNLOADING_ERROR_RETRYABLE.equals(location)) {
                            // A retryable error is stored with its own error code, reported as
                            // FAILED and no longer watched.
                            if (!location.equals(getLocation(bookId))) {
                                Database.getInstance().setDocumentsDownloadState(bookId, "fail");
                                Database.getInstance().setDocumentsError(bookId, new DocumentsError(DocumentsError.ERROR_CODE_DOWNLOADING_ERROR_RETRYABLE));
                                notifyEvent(NotifyType.FAILED, bookId);
                                removeDoc(bookId);
                            }
    
                        } else if (ItemLocation.DOWNLOADING_ERROR_FAILED.equals(location)) {
                            // Handled the same way as the retryable case, but with the failed
                            // error code.
                            if (!location.equals(getLocation(bookId))) {
                                Database.getInstance().setDocumentsDownloadState(bookId, "fail");
                                Database.getInstance().setDocumentsError(bookId, new DocumentsError(DocumentsError.ERROR_CODE_DOWNLOADING_ERROR_FAILED));
                                notifyEvent(NotifyType.FAILED, bookId);
                                removeDoc(bookId);
                            }
    
                        } else {
                            // It's some weird state we don't know about; just attempt to record it, and bail.
                            putLocation(bookId, location);
                            // An unrecognized location is logged and dropped from watching without
                            // any notification.
                            ZicoApplication.LOG.warn("Found unknown Kindle Doc state: " + location);
                            removeDoc(bookId);
                        }
    
                    } catch (ContentException e) {
                        // A lookup error drops only this id; the other ids in the snapshot are
                        // still checked.
                        ZicoApplication.LOG.error("Error trying to get download progress from CMS", e);
                        removeDoc(bookId);
    
                    } catch (CmsFetchException e) {
                        ZicoApplication.LOG.error("Error trying to get download progress from CMS", e);
                        removeDoc(bookId);
                    }
                }

                 // The empty check and done() run under the class lock so startWatching cannot add
                 // an id between them. The thread exits early once nothing is left to watch.
                 synchronized (KindleDocProgressThread.class) {
                     if (getBookIdsCopy().isEmpty()) {
                         done();
                         break;
                     }
                 }
                // Sleeps once per pass, after all ids have been queried; an interrupt during the
                // sleep leads to the InterruptedException handler.
                Thread.sleep(SLEEP_TIME_MS);
                // When this reaches zero the loop ends, and the finally block reports COMPLETE for
                // every id still watched.
                retriesRemaining--;
            }

        } catch (InterruptedException e) {
            // Clean up, fire off an event
            ZicoApplication.LOG.debug("Interrupted while checking Kindle download progress");
            // Ids still watched when interrupted are set idle and get CANCELLED, followed by
            // COMPLETE from the finally block.
            ArrayList<String> allBooks = getBookIdsCopy();
            Database.getInstance().setDocumentsDownloadState(allBooks, "idle");
            notifyEvent(NotifyType.CANCELLED, allBooks);

        } finally {
            // Always report completion for the books still being watched.
            ArrayList<String> allBooks = getBookIdsCopy();
            // Runs on every exit; after the empty-set break the copy is empty, so nothing is
            // posted.
            notifyEvent(NotifyType.COMPLETE, allBooks);
            // After the empty-set break, currentThread is already null, so the identity check
            // leaves it unchanged.
            done();
        }
    }
}
