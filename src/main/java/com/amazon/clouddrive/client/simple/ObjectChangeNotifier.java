/*
 * Keeps a process-wide list of pin and unpin listeners together with a pin state and progress
 * record for each object id. Callers reach the shared instance through getInstance and report each
 * pin step through the notify methods. Those methods first update the ObjectState stored for the
 * id, then call the matching callback on a snapshot of the listeners. Unpin notifications only
 * forward to listeners and leave stored state untouched. notifyPinProgress reports the stored
 * maximum, so notifyPinMaxProgress must come first for listeners to see anything other than the
 * default of 100.
 */
package com.amazon.clouddrive.client.simple;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectChangeNotifier
{

  /**
   * Mutable pin record for one object; a new one starts IDLE with progress 0 out of 100.
   */
  public static class ObjectState
  {
    public enum PinState
    {
      IDLE("idle"),
      QUEUED("queued"),
      STARTED("started"),
      COMPLETE("complete"),
      SUCCESS("success"),
      ERROR("error");

      private String mValue;

      PinState(String name)
      {
        mValue = name;
      }

      /**
       * Prints the lowercase label given in the constructor, so QUEUED prints "queued" rather than
       * the constant name.
       */
      public String toString()
      {
        return mValue;
      }
    };

    private int mPinProgress;
    private int mPinMaxProgress;
    private PinState mPinState = PinState.IDLE;
    private String mObjectId;

    public ObjectState(String objectId)
    {
      mObjectId = objectId;
      resetPinProgress();
    }

    /**
     * The cancel, complete and fail notifications call this, so a later pin of the same object
     * starts from 0 out of 100.
     */
    public void resetPinProgress()
    {
      mPinProgress = 0;
      mPinMaxProgress = 100;
    }

    public int getPinProgress()
    {
      return mPinProgress;
    }

    public void setPinProgress(int pinProgress)
    {
      this.mPinProgress = pinProgress;
    }

    public int getPinMaxProgress()
    {
      return mPinMaxProgress;
    }

    public void setPinMaxProgress(int pinMaxProgress)
    {
      this.mPinMaxProgress = pinMaxProgress;
    }

    public PinState getPinState()
    {
      return mPinState;
    }

    public void setPinState(PinState pinState)
    {
      this.mPinState = pinState;
    }
  }

  /**
   * Every callback body is empty, so a subclass overrides only the events it handles.
   */
  public static class SimpleOnObjectChangeListener implements
      OnObjectChangeListener
  {

    @Override
    public void onPinQueued(String objectId)
    {

    }

    @Override
    public void onPinCancel(String objectId)
    {

    }

    @Override
    public void onPinStart(String objectId)
    {

    }

    @Override
    public void onPinSuccess(String objectId, String path,
        String extension)
    {

    }

    @Override
    public void onPinFail(String objectId, Exception e)
    {


    }

    @Override
    public void onPinComplete(String objectId)
    {


    }

    @Override
    public void onPinProgress(String objectId, int progress, int max)
    {

    }

    @Override
    public void onPinMaxProgress(String objectId, int maxProgress)
    {

    }

    @Override
    public void onUnpinStart(String objectId)
    {

    }

    @Override
    public void onUnpinComplete(String objectId)
    {

    }

    @Override
    public void onUnpinFail(String objectId, Exception e)
    {


    }

    @Override
    public void onUnpinSuccess(String objectId)
    {


    }
  }

  public interface OnObjectChangeListener
  {
    public void onPinQueued(String objectId);
    public void onPinCancel(String objectId);
    public void onPinStart(String objectId);
    public void onPinSuccess(String objectId, String path, String extension);
    public void onPinFail(String objectId, Exception e);
    public void onPinComplete(String objectId);

    public void onPinProgress(String objectId, int progress, int max);
    public void onPinMaxProgress(String objectId, int maxProgress);

    public void onUnpinStart(String objectId);
    public void onUnpinComplete(String objectId);
    public void onUnpinFail(String objectId, Exception e);
    public void onUnpinSuccess(String objectId);
  }

  private static ObjectChangeNotifier sInstance = null;

  private Vector<OnObjectChangeListener> mOnObjectChangeListeners =
      new Vector<OnObjectChangeListener>();
  /**
   * Holds one ObjectState per object id, created on demand by getObjectState. Callers keep
   * references to the stored objects, so changes made through a returned state are seen here.
   */
  private ConcurrentHashMap<String, ObjectState> mObjectIdToObjectState =
      new ConcurrentHashMap<String, ObjectChangeNotifier.ObjectState>();

  public static synchronized void initialize()
  {
    if (sInstance == null)
    {
      sInstance = new ObjectChangeNotifier();
    }
  }

  public static synchronized ObjectChangeNotifier getInstance()
  {
    if (sInstance == null)
    {
      initialize();
    }

    return sInstance;
  }

  public void addListener(OnObjectChangeListener listener)
  {
    mOnObjectChangeListeners.add(listener);
  }

  public void removeListener(OnObjectChangeListener listener)
  {
    mOnObjectChangeListeners.remove(listener);
  }

  public ObjectState getObjectState(String objectId)
  {
    // Locking the map makes the check and the insert one step, so two getObjectState calls for the
    // same new id get the same ObjectState. A null id fails with a NullPointerException, because
    // ConcurrentHashMap rejects null keys.
    synchronized (mObjectIdToObjectState)
    {
      if (!mObjectIdToObjectState.containsKey(objectId))
      {
        ObjectState objectState = new ObjectState(objectId);
        mObjectIdToObjectState.put(objectId, objectState);
      }
      return (mObjectIdToObjectState.get(objectId));
    }
  }

  /**
   * Replaces any existing record for the id; later notifications update the replacement.
   */
  public synchronized void setObjectState(String objectId, ObjectState objectState)
  {
    mObjectIdToObjectState.put(objectId, objectState);
  }

  /**
   * Snapshot of the listeners, so a callback may add or remove listeners without affecting the
   * current dispatch.
   */
  private OnObjectChangeListener[] getListenersCopy()
  {
    OnObjectChangeListener[] array =
        new OnObjectChangeListener[mOnObjectChangeListeners.size()];
    mOnObjectChangeListeners.toArray(array);
    return (array);
  }

  /**
   * Each notify method holds this instance's monitor while listeners run, so notifications from
   * other threads wait until every callback returns.
   */
  public synchronized void notifyPinQueued(String objectId)
  {
    getObjectState(objectId).setPinState(ObjectState.PinState.QUEUED);
    for (OnObjectChangeListener listener : getListenersCopy())
    {
      listener.onPinQueued(objectId);
    }
  }

  /**
   * Cancel puts the object back to IDLE and resets its progress.
   */
  public synchronized void notifyPinCancelled(String objectId)
  {
    getObjectState(objectId).setPinState(ObjectState.PinState.IDLE);
    getObjectState(objectId).resetPinProgress();
    for (OnObjectChangeListener listener : getListenersCopy())
    {
      listener.onPinCancel(objectId);
    }
  }

  public synchronized void notifyPinStarted(String objectId)
  {
    getObjectState(objectId).setPinState(ObjectState.PinState.STARTED);
    for (OnObjectChangeListener listener : getListenersCopy())
    {
      listener.onPinStart(objectId);
    }
  }

  public synchronized void notifyPinComplete(String objectId)
  {
    getObjectState(objectId).setPinState(ObjectState.PinState.COMPLETE);
    getObjectState(objectId).resetPinProgress();
    for (OnObjectChangeListener listener : getListenersCopy())
    {
      listener.onPinComplete(objectId);
    }
  }

  public synchronized void notifyPinFail(String objectId, Exception exception)
  {
    getObjectState(objectId).setPinState(ObjectState.PinState.ERROR);
    getObjectState(objectId).resetPinProgress();
    for (OnObjectChangeListener listener : getListenersCopy())
    {
      listener.onPinFail(objectId, exception);
    }
  }

  public synchronized void notifyPinSuccess(String objectId, String path,
      String extension)
  {
    // Unlike cancel, complete and fail, success keeps the last reported progress values.
    getObjectState(objectId).setPinState(ObjectState.PinState.SUCCESS);
    for (OnObjectChangeListener listener : getListenersCopy())
    {
      listener.onPinSuccess(objectId, path, extension);
    }
  }

  public synchronized void notifyPinFileSize(String objectId, long fileSize)
  {

  }

  public synchronized void notifyPinBytesTransferred(String objectId, long bytesTransferred)
  {

  }

  /**
   * Only the maximum changes; the current progress value is kept.
   */
  public synchronized void notifyPinMaxProgress(String objectId, int maxProgress)
  {
    getObjectState(objectId).setPinMaxProgress(maxProgress);
    for (OnObjectChangeListener listener : getListenersCopy())
    {
      listener.onPinMaxProgress(objectId, maxProgress);
    }
  }

  /**
   * Sends the stored maximum. After notifyPinMaxProgress(id, 250), notifyPinProgress(id, 50)
   * reports 50 of 250; after a reset, the same call reports 50 of 100.
   */
  public synchronized void notifyPinProgress(String objectId, int progress)
  {
    getObjectState(objectId).setPinProgress(progress);
    int max = getObjectState(objectId).getPinMaxProgress();
    for (OnObjectChangeListener listener : getListenersCopy())
    {
      listener.onPinProgress(objectId, progress, max);
    }
  }

  /**
   * Unpin events change no ObjectState, so the object's pin state stays as last set.
   */
  public synchronized void notifyUnpinStarted(String objectId)
  {
    for (OnObjectChangeListener listener : getListenersCopy())
    {
      listener.onUnpinStart(objectId);
    }
  }

  public synchronized void notifyUnpinComplete(String objectId)
  {
    for (OnObjectChangeListener listener : getListenersCopy())
    {
      listener.onUnpinComplete(objectId);
    }
  }

  public synchronized void notifyUnpinFail(String objectId, Exception exception)
  {
    for (OnObjectChangeListener listener : getListenersCopy())
    {
      listener.onUnpinFail(objectId, exception);
    }
  }

  public synchronized void notifyUnpinSuccess(String objectId)
  {
    for (OnObjectChangeListener listener : getListenersCopy())
    {
      listener.onUnpinSuccess(objectId);
    }
  }

}
