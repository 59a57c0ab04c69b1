/*
 * Binder IPC contract that reports changes in whether play and skip are available. Stub is the
 * receiving side: onTransact decodes each incoming Parcel and calls the local implementation.
 * asInterface picks the local object when the binder lives in the same process, or else wraps the
 * binder in Proxy2, which encodes each call into a Parcel. Both calls are two-way: the proxy
 * blocks for the reply and rethrows any exception the receiver reported.
 */
package com.ximalaya.ting.kid.playerservice.callback;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ActionAvailabilityListener extends IInterface {
    void onPlayAvailableChanged(boolean available) throws RemoteException;

    void onSkipAvailableChanged(boolean available) throws RemoteException;

    abstract class Stub extends android.os.Binder implements ActionAvailabilityListener {
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it directly
            // to callers in the same process, so their calls skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ActionAvailabilityListener asInterface(IBinder obj) {
            if (obj == null) return null;
            // A null binder yields null. A local match is returned as is, and any other binder is
            // wrapped in a new Proxy2.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof ActionAvailabilityListener) {
                return ((ActionAvailabilityListener) iface);
            } else {
                return new Stub.Proxy2(obj);
            }
        }

        public static ActionAvailabilityListener getDefaultImpl() {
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
            // Each case checks the interface token before reading arguments. Reads must follow the
            // same order as the proxy's writes, and codes not listed here fall through to Binder's
            // default handling.
            switch (code) {
                case TRANSACTION_onPlayAvailableChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int decodes to true, which matches the proxy's 1/0 encoding.
                    boolean available = (data.readInt() != 0);
                    this.onPlayAvailableChanged(available);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onSkipAvailableChanged:
                    data.enforceInterface(DESCRIPTOR);
                    boolean available2 = (data.readInt() != 0);
                    this.onSkipAvailableChanged(available2);
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query with DESCRIPTOR, without checking an interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements ActionAvailabilityListener {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onPlayAvailableChanged(boolean available) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt((available ? 1 : 0));
                    // If transact reports the code as unhandled and defaultImpl is set, the call
                    // goes to defaultImpl in this process instead. Otherwise readException
                    // rethrows any exception the stub wrote.
                    boolean _status = remote.transact(Stub.TRANSACTION_onPlayAvailableChanged,
                            data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPlayAvailableChanged(available);
                        return;
                    }
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSkipAvailableChanged(boolean available) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt((available ? 1 : 0));
                    boolean _status = remote.transact(Stub.TRANSACTION_onSkipAvailableChanged,
                            data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSkipAvailableChanged(available);
                        return;
                    }
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Stays null unless something assigns it. While null, an unhandled transaction falls
             * through to readException.
             */
            public static ActionAvailabilityListener defaultImpl;
        }

        /**
         * Both sides dispatch on these codes: play is FIRST_CALL_TRANSACTION and skip is one above
         * it, so renumbering either breaks peers still using the old values.
         */
        static final int TRANSACTION_onSkipAvailableChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onPlayAvailableChanged = IBinder.FIRST_CALL_TRANSACTION;
    }

    /**
     * enforceInterface rejects any call whose token differs from this string, so both processes
     * must agree on it exactly.
     */
    static final String DESCRIPTOR =
            "com.ximalaya.ting.kid.playerservice.listener.IActionAvailabilityListener";
}
