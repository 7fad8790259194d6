/*
 * Keeps one process-wide registry of listeners for five kinds of events (download progress,
 * download state, document removal, listing fetch lifecycle and document error flags) and calls
 * them back synchronously on whatever thread fires the event. Each list has its own monitor, and
 * add, remove and fire all lock that list, so registration from another thread waits until a
 * dispatch on that list finishes. Listeners are called in registration order, and an exception
 * from one is logged without stopping the rest. Callers reach the shared lists only through
 * getInstance().
 */
package com.amazon.zico;

import com.amazon.clouddrive.task.DeleteLocalDocumentThread.DocumentRemoveEventListener;
import com.amazon.zico.event.DocumentRemoveEvent;
import com.amazon.zico.event.DownloadStateChangeEvent;
import com.amazon.zico.manager.DocsDownloadManager.DownloadProgressListener;
import com.amazon.zico.manager.DocsDownloadManager.DownloadStateStateListener;
import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.service.DocumentsUpdaterService.DocumentsListingFetchListener;
import com.amazon.zico.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;

/**
 * Simple event dispatcher for Zico app, supports events such as listing updates, download progress, etc.
 */
public class ZicoEventDispatcher {

    /** Logger for this class. */
    private static final Logger LOG = LogUtil.getLogger(ZicoEventDispatcher.class);

    /**
     * Created eagerly when the class loads, so getInstance() needs no locking and every caller
     * shares the same five lists.
     */
    private final static ZicoEventDispatcher instance = new ZicoEventDispatcher();
    /**
     * Each list is final and never handed out, so it doubles as its own lock; ArrayList accepts
     * duplicates and null, so a listener added twice is called twice per event.
     */
    private final List<DownloadProgressListener> downloadProgressListeners = new ArrayList<DownloadProgressListener>();
    private final List<DownloadStateStateListener> downloadStateListeners = new ArrayList<DownloadStateStateListener>();
    private final List<DocumentRemoveEventListener> documentRemoveEventListeners = new ArrayList<DocumentRemoveEventListener>();
    private final List<DocumentsListingFetchListener> listingFetchListeners = new ArrayList<DocumentsListingFetchListener>();
    private final List<DocumentErrorFlagUpdateListener> documentErrorListeners = new ArrayList<DocumentErrorFlagUpdateListener>();

    public static ZicoEventDispatcher getInstance() {
        return instance;
    }

    public void addDownloadProgressListener(DownloadProgressListener l) {
        synchronized (downloadProgressListeners) {
            // No duplicate check: after adding the same listener twice, one remove call still
            // leaves one copy registered, because remove drops only the first match.
            downloadProgressListeners.add(l);
        }
    }

    public void removeDownloadProgressListener(DownloadProgressListener l) {
        synchronized (downloadProgressListeners) {
            downloadProgressListeners.remove(l);
        }
    }

    /**
     * Runs every listener on the caller's thread while holding the list lock, so a slow listener
     * delays other fires and any add or remove on this list from other threads.
     */
    public void fireDownloadProgressChangeEvent(String objectId, int progress) {
        synchronized (downloadProgressListeners) {
            // A listener must not add or remove on this same list from inside its callback: the
            // lock is reentrant, so the change goes through, and the for-each iterator then throws
            // ConcurrentModificationException outside the per-listener try.
            for (DownloadProgressListener l : downloadProgressListeners) {
                // The catch wraps each call on its own, so a listener that throws, or a null entry
                // that raises NullPointerException, is logged and the loop moves on to the next
                // listener.
                try {
                    l.onDownloadProgressChanged(objectId, progress);
                } catch (Exception e) {
                    LOG.error("fireDownloadProgressChangeEvent: : Exception in listener!", e);
                }
            }
        }
    }

    public void addDownloadStateListener(DownloadStateStateListener l) {
        synchronized (downloadStateListeners) {
            downloadStateListeners.add(l);
        }
    }

    public void removeDownloadStateListener(DownloadStateStateListener l) {
        synchronized (downloadStateListeners) {
            downloadStateListeners.remove(l);
        }
    }

    /**
     * Same locking and per-listener catch as fireDownloadProgressChangeEvent, applied to the
     * download-state list; every listener receives the same stateInfo object.
     */
    public void fireDownloadStateChangeEvent(DownloadStateChangeEvent stateInfo) {
        synchronized (downloadStateListeners) {
            for (DownloadStateStateListener l : downloadStateListeners) {
                try {
                    l.onDownloadStateChanged(stateInfo);
                } catch (Exception e) {
                    LOG.error("fireDownloadStateChangeEvent: Exception in listener!", e);
                }
            }
        }
    }

    public void addDocumentRemoveEventListener(DocumentRemoveEventListener l) {
        synchronized (documentRemoveEventListeners) {
            documentRemoveEventListeners.add(l);
        }
    }

    public void removeDocumentRemoveEventListener(DocumentRemoveEventListener l) {
        synchronized (documentRemoveEventListeners) {
            documentRemoveEventListeners.remove(l);
        }
    }

    /**
     * Removal events follow the same pattern; the log text says fireObjectRemovedEvent, so search
     * for that string when tracing these failures.
     */
    public void fireDocumentRemoveEvent(DocumentRemoveEvent event) {
        synchronized (documentRemoveEventListeners) {
            for (DocumentRemoveEventListener l : documentRemoveEventListeners) {
                try {
                    l.onDocumentRemoved(event);
                } catch (Exception e) {
                    LOG.error("fireObjectRemovedEvent: Exception in listener!", e);
                }
            }
        }
    }

    public void addDocumentsListingFetchListener(DocumentsListingFetchListener l) {
        synchronized (listingFetchListeners) {
            listingFetchListeners.add(l);
        }
    }

    public void removeDocumentsListingFetchListener(DocumentsListingFetchListener l) {
        synchronized (listingFetchListeners) {
            listingFetchListeners.remove(l);
        }
    }

    /**
     * All five listing methods share one list, so a DocumentsListingFetchListener registered once
     * receives start, success, fail, cancel and complete callbacks, each tagged with the
     * refreshStart the caller passes.
     */
    public void fireListingStartEvent(Date refreshStart) {
        synchronized (listingFetchListeners) {
            for (DocumentsListingFetchListener l : listingFetchListeners) {
                try {
                    l.onDocumentListingFetchStart(refreshStart);
                } catch (Exception e) {
                    LOG.error("fireListingStartEvent: Exception in listener!", e);
                }
            }
        }
    }

    public void fireListingSuccessEvent(Date refreshStart, boolean listingChanged) {
        synchronized (listingFetchListeners) {
            for (DocumentsListingFetchListener l : listingFetchListeners) {
                try {
                    l.onDocumentListingFetchSuccess(refreshStart, listingChanged);
                } catch (Exception e) {
                    LOG.error("fireListingSuccessEvent: Exception in listener!", e);
                }
            }
        }
    }

    /**
     * The catch variable is named ex because Java forbids it to reuse the name of the parameter e,
     * which is the listing failure handed to every listener.
     */
    public void fireListingFailEvent(Date refreshStart, Exception e) {
        synchronized (listingFetchListeners) {
            for (DocumentsListingFetchListener l : listingFetchListeners) {
                try {
                    l.onDocumentListingFetchFail(refreshStart, e);
                } catch (Exception ex) {
                    LOG.error("fireListingFailEvent: Exception in listener!", ex);
                }
            }
        }
    }

    public void fireListingCancelEvent(Date refreshStart) {
        synchronized (listingFetchListeners) {
            for (DocumentsListingFetchListener l : listingFetchListeners) {
                try {
                    l.onDocumentListingFetchCancel(refreshStart);
                } catch (Exception e) {
                    LOG.error("fireListingCancelEvent: Exception in listener!", e);
                }
            }
        }
    }

    public void fireListingCompleteEvent(Date refreshStart) {
        synchronized (listingFetchListeners) {
            for (DocumentsListingFetchListener l : listingFetchListeners) {
                try {
                    l.onDocumentListingFetchComplete(refreshStart);
                } catch (Exception e) {
                    LOG.error("fireListingCompleteEvent: Exception in listener!", e);
                }
            }
        }
    }

    public void addDocumentErrorFlagUpdateListener(DocumentErrorFlagUpdateListener l) {
        synchronized (documentErrorListeners) {
            documentErrorListeners.add(l);
        }
    }

    public void removeDocumentErrorFlagUpdateListener(DocumentErrorFlagUpdateListener l) {
        synchronized (documentErrorListeners) {
            documentErrorListeners.remove(l);
        }
    }

    /**
     * Error-flag listeners receive objectId and documentsError exactly as passed; nothing here
     * checks either for null before the callbacks run.
     */
    public void fireDocumentErrorFlagUpdate(String objectId, DocumentsError documentsError) {
        synchronized (documentErrorListeners) {
            for (DocumentErrorFlagUpdateListener l : documentErrorListeners) {
                try {
                    l.onObjectErrorFlagChanged(objectId, documentsError);
                } catch (Exception e) {
                    LOG.error("fireDocumentErrorFlagUpdate: : Exception in listener!", e);
                }
            }
        }
    }
}
