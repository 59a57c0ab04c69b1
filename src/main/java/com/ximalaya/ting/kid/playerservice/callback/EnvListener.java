/*
 * Binder IPC contract that reports an environment entry changing under a string key. Stub decodes
 * incoming transactions and calls the local onEnvChanged. Proxy2 encodes calls made on a binder
 * from another process, and asInterface chooses between the two. The key is sent as a string,
 * followed by a presence flag and, if present, the parcelled Env, so a null Env arrives as null.
 * Calls block for a reply and rethrow remote exceptions.
 */
package com.ximalaya.ting.kid.playerservice.callback;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.ting.kid.playerservice.model.Env;

public interface EnvListener extends IInterface {
    void onEnvChanged(
            String key,
            Env env) throws RemoteException;

    abstract class Stub extends android.os.Binder implements EnvListener {
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static EnvListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof EnvListener) {
                return ((EnvListener) iface);
            } else {
                return new Stub.Proxy2(obj);
            }
        }

        public static EnvListener getDefaultImpl() {
            return Stub.Proxy2.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(
                int code,
                Parcel data,
                Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onEnvChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // The key is read first, then the flag, then Env, mirroring the order in which
                    // Proxy2 writes them. Reordering either side would misread the parcel.
                    String key = data.readString();
                    Env env;
                    // A flag of 0 stands for a null Env. A nonzero flag is followed by the Env's
                    // parcel, which CREATOR rebuilds.
                    if (data.readInt() != 0) {
                        env = Env.CREATOR.createFromParcel(data);
                    } else {
                        env = null;
                    }
                    this.onEnvChanged(key, env);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements EnvListener {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onEnvChanged(String key, Env env) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    // The presence flag lets a null Env cross the binder without calling
                    // writeToParcel on it.
                    if (env != null) {
                        data.writeInt(1);
                        env.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // If the receiver does not handle the code and defaultImpl is set, the call
                    // runs on defaultImpl locally. Otherwise readException surfaces any remote
                    // failure.
                    boolean _status = remote.transact(Stub.TRANSACTION_onEnvChanged, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onEnvChanged(key, env);
                        return;
                    }
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public static EnvListener defaultImpl;
        }

        static final int TRANSACTION_onEnvChanged =
                IBinder.FIRST_CALL_TRANSACTION;
    }

    /**
     * enforceInterface on the receiving side compares against this token, so both processes need
     * the identical string.
     */
    String DESCRIPTOR = "com.ximalaya.ting.kid.playerservice.listener.IEnvListener";
}
