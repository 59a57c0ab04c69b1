/*
 * Binder IPC contract that delivers a changed Configuration across processes. Stub receives the
 * transaction and calls the local onConfigurationChanged. asInterface returns the local object in
 * the same process or wraps the binder in Proxy2 elsewhere. Configuration travels as a presence
 * flag followed by its Parcelable contents, so null is carried across as null. The call is
 * two-way, and remote exceptions surface through readException.
 */
package com.ximalaya.ting.kid.playerservice.callback;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.ting.kid.playerservice.model.config.Configuration;

public interface ConfigurationListener extends IInterface {
    void onConfigurationChanged(Configuration configuration) throws RemoteException;

    abstract class Stub extends android.os.Binder implements ConfigurationListener {
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when queryLocalInterface finds it, or
         * otherwise a new Proxy2.
         */
        public static ConfigurationListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof ConfigurationListener) {
                return ((ConfigurationListener) iface);
            } else {
                return new Stub.Proxy2(obj);
            }
        }

        public static ConfigurationListener getDefaultImpl() {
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
                case TRANSACTION_onConfigurationChanged:
                    data.enforceInterface(DESCRIPTOR);
                    Configuration configuration;
                    // A flag of 0 means the sender passed null. Any nonzero flag is followed by
                    // the parcelled Configuration, which CREATOR rebuilds.
                    if (data.readInt() != 0) {
                        configuration = Configuration.CREATOR.createFromParcel(data);
                    } else {
                        configuration = null;
                    }
                    this.onConfigurationChanged(configuration);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements ConfigurationListener {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onConfigurationChanged(Configuration configuration) throws
                    RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes flag 1 and then the object, or flag 0 alone for null, matching the
                    // stub's read order.
                    if (configuration != null) {
                        data.writeInt(1);
                        configuration.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // An unhandled code is redirected to defaultImpl when one is set. Otherwise
                    // the reply is checked for an exception written by the receiver.
                    boolean _status = remote.transact(Stub.TRANSACTION_onConfigurationChanged, data,
                            reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onConfigurationChanged(configuration);
                        return;
                    }
                    reply.readException();
                    return;
                } finally {
                    // Recycling in finally returns both pooled parcels even if transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public static ConfigurationListener defaultImpl;
        }

        /**
         * The only call, so it takes the first user transaction code; INTERFACE_TRANSACTION is
         * handled separately.
         */
        static final int TRANSACTION_onConfigurationChanged =
                IBinder.FIRST_CALL_TRANSACTION;
    }

    static final String DESCRIPTOR =
            "com.ximalaya.ting.kid.playerservice.listener.IConfigurationListener";
}
