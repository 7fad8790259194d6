/*
 * Binder IPC interface, in the standard AIDL-generated form, through which a service calls back
 * into an app with three operations. Stub is the receiving side: onTransact checks the interface
 * token, reads the arguments in the order the Proxy wrote them and dispatches to the abstract
 * methods. Proxy is the calling side: it writes the service binder and the strings into a Parcel
 * and transacts with the matching code. sync and notifyAction are one-way, so they return at once
 * and get no reply or exception back, while execute blocks for an int result and rethrows remote
 * exceptions. Argument order and transaction codes must stay identical on both sides.
 */
package com.amazon.kindle.cms.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface AppCallback extends IInterface
{
  public abstract void sync(CMSServiceCalls service, String source)
    throws RemoteException;

  public abstract int execute(CMSServiceCalls service, String source, String libraryId, String itemId, String verb)
    throws RemoteException;

  public abstract void notifyAction(CMSServiceCalls service, String source, String libraryId, String itemId, String verb)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements AppCallback
  {
    /**
     * Serves both as the key for local-interface lookup and as the token checked on every call, so
     * both peers must use the same string.
     */
    private static final String DESCRIPTOR = "com.amazon.kindle.cms.ipc.AppCallback";
    /**
     * The value 1 equals IBinder.FIRST_CALL_TRANSACTION; each code must match between Stub and
     * Proxy.
     */
    static final int TRANSACTION_sync = 1;
    static final int TRANSACTION_execute = 2;
    static final int TRANSACTION_notifyAction = 3;

    public Stub()
    {
      // Registering this object lets queryLocalInterface inside the same process return it
      // directly.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null, a binder from this process gives the object itself with no
     * marshalling, and any other binder is wrapped in a Proxy.
     */
    public static AppCallback asInterface(IBinder obj)
    {
      if (obj == null)
      {
          return null;
      }
      IInterface local = obj.queryLocalInterface(DESCRIPTOR);
      if (local instanceof AppCallback)
      {
          return (AppCallback)local;
      }
      return new AppCallback.Stub.Proxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      // The framework's descriptor query is answered with the interface name.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_sync:
      {
        // enforceInterface throws SecurityException if the caller wrote a different interface
        // token.
        data.enforceInterface(DESCRIPTOR);
        // A null binder from the caller becomes a null service, so implementations may receive
        // null here.
        CMSServiceCalls _arg0 = CMSServiceCalls.Stub.asInterface(data.readStrongBinder());
        String _arg1 = data.readString();
        sync(_arg0, _arg1);
        // Nothing is written to the reply, matching the one-way call in Proxy.sync.
        return true;
      }
      case TRANSACTION_execute:
      {
        data.enforceInterface(DESCRIPTOR);
        CMSServiceCalls _arg0 = CMSServiceCalls.Stub.asInterface(data.readStrongBinder());
        String _arg1 = data.readString();
        String _arg2 = data.readString();
        String _arg3 = data.readString();
        String _arg4 = data.readString();
        int _result = execute(_arg0, _arg1, _arg2, _arg3, _arg4);
        // The no-exception marker must come before the result, because the Proxy calls
        // readException and only then readInt.
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      }
      case TRANSACTION_notifyAction:
      {
        data.enforceInterface(DESCRIPTOR);
        CMSServiceCalls _arg0 = CMSServiceCalls.Stub.asInterface(data.readStrongBinder());
        String _arg1 = data.readString();
        String _arg2 = data.readString();
        String _arg3 = data.readString();
        String _arg4 = data.readString();
        notifyAction(_arg0, _arg1, _arg2, _arg3, _arg4);
        return true;
      }
      }
      // Unknown codes fall through to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements AppCallback
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }

      public void sync(CMSServiceCalls service, String source)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null service is sent as a null binder instead of failing.
          _data.writeStrongBinder(service != null ? service.asBinder() : null);
          _data.writeString(source);
          // FLAG_ONEWAY returns without waiting for the callee, and a remote exception is not
          // reported back.
          this.mRemote.transact(TRANSACTION_sync, _data, null, FLAG_ONEWAY);
        }
        finally
        {
          _data.recycle();
        }
      }

      public int execute(CMSServiceCalls service, String source, String libraryId, String itemId, String verb) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder(service != null ? service.asBinder() : null);
          _data.writeString(source);
          _data.writeString(libraryId);
          _data.writeString(itemId);
          _data.writeString(verb);
          // Flags 0 make the call synchronous, so this blocks until the remote execute returns.
          this.mRemote.transact(TRANSACTION_execute, _data, _reply, 0);
          // Rethrows locally any exception the remote side recorded; it must be called before
          // readInt to keep the reply read in order.
          _reply.readException();
          int _result = _reply.readInt();
          return _result;
        }
        finally
        {
          // Both parcels go back to the pool even when transact or readException throws.
          _reply.recycle();
          _data.recycle();
        }
      }

      public void notifyAction(CMSServiceCalls service, String source, String libraryId, String itemId, String verb)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder(service != null ? service.asBinder() : null);
          _data.writeString(source);
          _data.writeString(libraryId);
          _data.writeString(itemId);
          _data.writeString(verb);
          // The reply parcel is null because a one-way call returns nothing.
          this.mRemote.transact(TRANSACTION_notifyAction, _data, null, FLAG_ONEWAY);
        }
        finally
        {
          _data.recycle();
        }
      }
    }
  }
}
