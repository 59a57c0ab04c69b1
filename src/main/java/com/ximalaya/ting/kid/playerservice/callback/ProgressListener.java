/*
 * Delivers playback position and duration across processes over Binder with a single one-way call.
 * The stub decodes the two ints and calls onProgress; the proxy encodes them and sends them
 * without waiting for a reply. The proxy writes position then duration and the stub reads them in
 * that same order, so swapping either side swaps the values.
 */
package com.ximalaya.ting.kid.playerservice.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ProgressListener extends IInterface {

    void onProgress(int position, int duration) throws RemoteException;

    abstract class ProgressListenerStub extends Binder implements ProgressListener {

        private static final String DESCRIPTOR = "com.ximalaya.ting.kid.playerservice.listener.IProgressListener";

        /**
         * The single transaction uses FIRST_CALL_TRANSACTION; the sender must use this code.
         */
        private static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION;

        public ProgressListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null, the local stub when in-process, otherwise a new proxy.
         */
        public static ProgressListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ProgressListener) {
                return (ProgressListener) iInterface;
            }
            return new ProgressListenerProxy(binder);
        }

        public static ProgressListener getDefaultImpl() {
            return ProgressListenerProxy.defaultInstance;
        }

        /**
         * Ints are read without presence flags because primitives cannot be null.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onProgress:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    onProgress(_arg0, _arg1);
                    // No writeNoException here: the call is one-way and the proxy passes no reply
                    // parcel to fill.
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Uses FLAG_ONEWAY, so the caller does not block and exceptions thrown in the remote
         * callback are not returned to it.
         */
        private static class ProgressListenerProxy implements ProgressListener {


            private IBinder mRemote;
            public static ProgressListener defaultInstance;

            ProgressListenerProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onProgress(int position, int duration) throws RemoteException {
                // Only a data parcel is obtained since no reply is expected.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(position);
                    _data.writeInt(duration);
                    boolean _status = mRemote.transact(TRANSACTION_onProgress, _data, null, IBinder.FLAG_ONEWAY);
                    // On a false return it retries on the default implementation, if any, with the
                    // same values.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onProgress(position, duration);
                    }
                } finally {
                    _data.recycle();
                }
            }
        }
    }

}
