/*
 * Binder IPC contract that pushes cache progress as a single int. Unlike the other listeners here,
 * the call is one-way: Proxy2 sends it with FLAG_ONEWAY and does not wait for the receiver.
 * Because of that, no reply parcel is used and remote exceptions never reach the caller. Stub
 * decodes the int and calls the local onCacheProgress, and asInterface picks local or proxy as
 * usual.
 */
package com.ximalaya.ting.kid.playerservice.callback;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MediaCacheListener extends IInterface {
    void onCacheProgress(int progress) throws RemoteException;

    abstract class Stub extends android.os.Binder implements MediaCacheListener {
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static MediaCacheListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof MediaCacheListener) {
                return ((MediaCacheListener) iface);
            } else {
                return new Stub.Proxy2(obj);
            }
        }

        public static MediaCacheListener getDefaultImpl() {
            return Stub.Proxy2.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws
                RemoteException {
            switch (code) {
                case TRANSACTION_onCacheProgress:
                    data.enforceInterface(DESCRIPTOR);
                    int progress = data.readInt();
                    this.onCacheProgress(progress);
                    // Writes nothing to reply, since a one-way caller supplies none and never
                    // reads one.
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements MediaCacheListener {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onCacheProgress(int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                // Only one parcel is obtained here, because a one-way transaction has no reply to
                // receive.
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(progress);
                    boolean _status = remote.transact(Stub.TRANSACTION_onCacheProgress, data,
                            null, IBinder.FLAG_ONEWAY);
                    // A false status with defaultImpl set runs the call locally. In every other
                    // case the method returns without any reply check.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCacheProgress(progress);
                        return;
                    }
                    return;
                } finally {
                    data.recycle();
                }
            }

            public static MediaCacheListener defaultImpl;
        }

        static final int TRANSACTION_onCacheProgress =
                IBinder.FIRST_CALL_TRANSACTION;
    }

    String DESCRIPTOR = "com.ximalaya.ting.kid.playerservice.listener.IMediaCacheListener";
}
