/*
 * Hand-written Binder interface in the AIDL pattern for reading and editing the notification list
 * across processes. ServiceStub is the server side: its onTransact unpacks each call by its
 * transaction code and calls the implementation. Proxy is the client side: it writes the interface
 * token and the arguments, sends the transaction, and reads the result back in the layout the stub
 * wrote. asInterface chooses between the two, so a caller in the service's own process talks to
 * the implementation directly.
 */
package com.jalvavo.newcleaner.notifyclean;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.jalvavo.newcleaner.notifyclean.modle.NtInfoItem;
import com.jalvavo.newcleaner.notifyclean.modle.NtTLItems;

import java.util.List;

/**
 * Binder interface of the notification list service, which runs beside the listener. The screens
 * bind it with action "com.ultracleaner.newcleaner.notification" and turn the binder into this
 * interface with ServiceStub.asInterface.
 */
public interface NotificationService2 extends IInterface {
    /**
     * Crosses the process boundary through writeTypedList and createTypedArrayList, so NtTLItems
     * must be Parcelable with a CREATOR.
     */
    List<NtTLItems> getNotificationList() throws RemoteException;

    /**
     * Null when the service has no item for key; the parcel carries a 1/0 presence flag before the
     * item.
     */
    NtInfoItem getNotificationInfo(String key) throws RemoteException;

    void removeNotification(String key) throws RemoteException;

    /** Opens the notification's own content and removes it. */
    void markNotificationRead(String key) throws RemoteException;

    void removeAll() throws RemoteException;

    /** allowed true lets the app's notifications pass; false cleans them. */
    void setIntercept(String pkg, boolean allowed) throws RemoteException;

    /**
     * Subclasses supply the six methods; the constructor registers this object under DESCRIPTOR so
     * that queryLocalInterface finds it in the same process.
     */
    abstract class ServiceStub extends Binder implements NotificationService2 {
        /**
         * Both sides must use the same token: the proxy writes it and onTransact checks it.
         */
        private static final String DESCRIPTOR = "com.jalvavo.newcleaner.notifyclean.NotificationService2";
        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION. onTransact's range check relies
         * on TRANSACTION_LIST being the lowest and TRANSACTION_INTERCEPT the highest, so a new
         * call needs a code inside that range or a wider check.
         */
        static final int TRANSACTION_LIST = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_INFO = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_REMOVE = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_READ = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_REMOVE_ALL = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_INTERCEPT = IBinder.FIRST_CALL_TRANSACTION + 5;

        public ServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static NotificationService2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process the stub itself is returned and calls skip parceling; otherwise
            // a Proxy wraps the remote binder.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof NotificationService2) {
                return (NotificationService2) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside this block, such as the system's ping or dump transactions, go to
            // Binder's own handling.
            if (code < TRANSACTION_LIST || code > TRANSACTION_INTERCEPT) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token differs, before any argument is
            // read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_LIST:
                    List<NtTLItems> list = getNotificationList();
                    reply.writeNoException();
                    // Paired with createTypedArrayList in the proxy; a null list is written as a
                    // count of -1.
                    reply.writeTypedList(list);
                    break;
                case TRANSACTION_INFO:
                    NtInfoItem item = getNotificationInfo(data.readString());
                    reply.writeNoException();
                    // The presence flag comes first, so the proxy can return null without reading
                    // an item.
                    reply.writeInt(item != null ? 1 : 0);
                    if (item != null) {
                        item.writeToParcel(reply, 0);
                    }
                    break;
                case TRANSACTION_REMOVE:
                    removeNotification(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_READ:
                    markNotificationRead(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_REMOVE_ALL:
                    removeAll();
                    reply.writeNoException();
                    break;
                // After the range check only TRANSACTION_INTERCEPT reaches here; 1 means allowed.
                default:
                    setIntercept(data.readString(), data.readInt() == 1);
                    reply.writeNoException();
                    break;
            }
            return true;
        }

        private static class Proxy implements NotificationService2 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Writes arg, then flag, the order in which onTransact reads them. The data parcel is
             * recycled here, while the returned reply belongs to the caller, which must recycle
             * it.
             */
            private Parcel call(int code, String arg, Integer flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (arg != null) {
                        data.writeString(arg);
                    }
                    if (flag != null) {
                        data.writeInt(flag);
                    }
                    // Flag 0 makes the call synchronous, so it blocks until the service replies.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service wrote into the reply.
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public List<NtTLItems> getNotificationList() throws RemoteException {
                Parcel reply = call(TRANSACTION_LIST, null, null);
                List<NtTLItems> list = reply.createTypedArrayList(NtTLItems.CREATOR);
                reply.recycle();
                return list;
            }

            @Override
            public NtInfoItem getNotificationInfo(String key) throws RemoteException {
                Parcel reply = call(TRANSACTION_INFO, key, null);
                NtInfoItem item = reply.readInt() == 1 ? NtInfoItem.CREATOR.createFromParcel(reply) : null;
                reply.recycle();
                return item;
            }

            @Override
            public void removeNotification(String key) throws RemoteException {
                call(TRANSACTION_REMOVE, key, null).recycle();
            }

            @Override
            public void markNotificationRead(String key) throws RemoteException {
                call(TRANSACTION_READ, key, null).recycle();
            }

            @Override
            public void removeAll() throws RemoteException {
                call(TRANSACTION_REMOVE_ALL, null, null).recycle();
            }

            @Override
            public void setIntercept(String pkg, boolean allowed) throws RemoteException {
                // Sent as 1 or 0, to match the stub's readInt() == 1.
                call(TRANSACTION_INTERCEPT, pkg, allowed ? 1 : 0).recycle();
            }
        }
    }
}
