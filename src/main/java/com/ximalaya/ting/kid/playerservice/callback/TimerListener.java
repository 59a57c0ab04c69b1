/*
 * Sends timer updates across processes over Binder: onTimerChanged carries a whole Timer
 * synchronously, and onTimerTick carries the remaining count as a one-way long. The stub decodes
 * each transaction and calls the matching abstract method; the proxy encodes and transacts.
 * Transaction codes are assigned separately from the order the methods are declared, so both sides
 * must use these exact constants.
 */
package com.ximalaya.ting.kid.playerservice.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.ting.kid.playerservice.model.Timer;

public interface TimerListener extends IInterface {

    void onTimerChanged(Timer timer) throws RemoteException;

    void onTimerTick(long remaining) throws RemoteException;

    abstract class TimerListenerStub extends Binder implements TimerListener {

        /**
         * Must equal the token the peer uses or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.ximalaya.ting.kid.playerservice.listener.ITimerListener";

        /**
         * Tick takes FIRST_CALL_TRANSACTION and changed takes the next code, even though changed
         * is declared first in the interface.
         */
        private static final int TRANSACTION_onTimerTick = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_onTimerChanged = TRANSACTION_onTimerTick + 1;

        public TimerListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null; in the same process the stub is returned directly, otherwise a fresh
         * proxy wraps the binder.
         */
        public static TimerListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof TimerListener) {
                return (TimerListener) iInterface;
            }
            return new TimerListenerProxy(binder);
        }

        public static TimerListener getDefaultImpl() {
            return TimerListenerProxy.defaultInstance;
        }

        /**
         * Tick reads a bare long; changed reads a presence flag first and then the Timer only when
         * the flag is non-zero.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onTimerTick: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    onTimerTick(_arg0);
                    // The tick is one-way, so nothing is written to the reply.
                    return true;
                }
                case TRANSACTION_onTimerChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    Timer _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = Timer.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onTimerChanged(_arg0);
                    // The changed call is synchronous, so success is written back for the proxy's
                    // readException.
                    reply.writeNoException();
                    return true;
                }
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
         * Mixes call styles: ticks are fire-and-forget, timer changes block until the remote side
         * finishes.
         */
        private static class TimerListenerProxy implements TimerListener {


            private IBinder mRemote;
            public static TimerListener defaultInstance;

            TimerListenerProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onTimerTick(long remaining) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(remaining);
                    // One-way and without a reply parcel, so remote exceptions never reach this
                    // caller.
                    boolean _status = mRemote.transact(TRANSACTION_onTimerTick, _data, null, IBinder.FLAG_ONEWAY);
                    // A false return falls back to the static default implementation when one is
                    // set.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onTimerTick(remaining);
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes flag 1 and the Timer, or just 0 for null, matching the stub's read.
             */
            @Override
            public void onTimerChanged(Timer timer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (timer != null) {
                        _data.writeInt(1);
                        timer.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a blocking call that fills the reply parcel.
                    boolean _status = mRemote.transact(TRANSACTION_onTimerChanged, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onTimerChanged(timer);
                        return;
                    }
                    // Rethrows an exception the remote side reported; otherwise it returns
                    // normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

}
