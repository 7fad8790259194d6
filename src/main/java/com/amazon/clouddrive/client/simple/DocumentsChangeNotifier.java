/*
 * Keeps one process-wide list of listeners and broadcasts each stage of a document listing fetch
 * to them. Callers get the shared instance from getInstance, register listeners, then call the
 * notify methods. Each notify method copies the list and calls the matching callback on every
 * listener, passing along the date the fetch refers to. Nothing is recorded between calls, so a
 * listener added after an event never receives it.
 */
package com.amazon.clouddrive.client.simple;

import java.util.Date;
import java.util.Vector;

public class DocumentsChangeNotifier
{
  /**
   * Success also reports whether the listing changed, and failure passes the exception.
   */
  public interface OnDocumentListingChange
  {
    public void onDocumentListingFetchStart(Date since);
    public void onDocumentListingFetchCancel(Date since);
    public void onDocumentListingFetchComplete(Date since);
    public void onDocumentListingFetchFail(Date since, Exception e);
    public void onDocumentListingFetchSuccess(Date since, boolean changed);
  }

  private static DocumentsChangeNotifier sInstance = null;

  /**
   * Vector synchronizes each add and remove, so listeners can register from any thread.
   */
  private Vector<OnDocumentListingChange> mListeners =
      new Vector<OnDocumentListingChange>();

  public void addListener (OnDocumentListingChange listener)
  {
    mListeners.add(listener);
  }

  public void removeListener (OnDocumentListingChange listener)
  {
    mListeners.remove(listener);
  }

  public static synchronized void initialize()
  {
    if (sInstance == null)
    {
      sInstance = new DocumentsChangeNotifier();
    }
  }

  /**
   * Creates the instance on first use; initialize locks the same class monitor, and reentrant
   * locking lets this method call it while already holding that monitor.
   */
  public static synchronized DocumentsChangeNotifier getInstance()
  {
    if (sInstance == null)
    {
      initialize();
    }

    return sInstance;
  }

  public void notifyDocumentListingFetchComplete(Date refreshStart)
  {
    // Looping over a copy lets a listener remove itself or add another inside its callback without
    // disturbing this loop; such changes apply from the next notification.
    for (OnDocumentListingChange listener : new Vector<OnDocumentListingChange>(mListeners))
    {
      listener.onDocumentListingFetchComplete(refreshStart);
    }
  }

  public void notifyDocumentListingFetchSuccess(Date refreshStart, boolean changed)
  {
    for (OnDocumentListingChange listener : new Vector<OnDocumentListingChange>(mListeners))
    {
      listener.onDocumentListingFetchSuccess(refreshStart, changed);
    }
  }

  public void notifyDocumentListingFetchFail(Date refreshStart, Exception e)
  {
    for (OnDocumentListingChange listener : new Vector<OnDocumentListingChange>(mListeners))
    {
      listener.onDocumentListingFetchFail(refreshStart, e);
    }
  }

  public void notifyDocumentListingFetchStart(Date refreshStart)
  {
    for (OnDocumentListingChange listener : new Vector<OnDocumentListingChange>(mListeners))
    {
      listener.onDocumentListingFetchStart(refreshStart);
    }
  }

  public void notifyDocumentListingFetchCancel(Date refreshStart)
  {
    for (OnDocumentListingChange listener : new Vector<OnDocumentListingChange>(mListeners))
    {
      listener.onDocumentListingFetchCancel(refreshStart);
    }
  }

}
