/*
 * Carries player events from a player process to a listener in another process over Android
 * Binder, and lets the same listener be called directly when both ends share a process. Callers
 * get a PlayerStateListener from Stub.asInterface. In the listener's own process that is the Stub
 * subclass itself; anywhere else it is a Proxy wrapping the remote IBinder. Each Proxy method
 * writes the interface token and then, for each object argument, a 1 or 0 presence marker followed
 * by the object's parcel bytes, and sends them synchronously under a fixed transaction code.
 * Stub.onTransact switches on that code, checks the token, reads the arguments back in the same
 * order and calls the matching method of the concrete listener. The descriptor, the codes and the
 * argument order form a contract both processes must share.
 */
package com.ximalaya.ting.kid.playerservice.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.ting.kid.playerservice.internal.MediaWrapper;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;

/**
 * The callback contract for player events. Through a Proxy every method is a blocking Binder
 * transaction, which is why each one declares RemoteException; through a local Stub it is a plain
 * method call. Every object argument travels behind a presence marker, so any of them may be null
 * on either side.
 */
public interface PlayerStateListener extends IInterface {

    /**
     * Receives the media the event concerns. Across processes the receiver rebuilds it with
     * MediaWrapper.CREATOR from the bytes the sender's writeToParcel produced, so it is a separate
     * instance from the sender's and changes to it do not flow back.
     */
    void onMediaPrepare(MediaWrapper mediaWrapper) throws RemoteException;

    void onMediaStart(MediaWrapper mediaWrapper) throws RemoteException;

    /**
     * Takes no argument, so its transaction carries only the interface token; onRelease is the
     * only other callback shaped like this.
     */
    void onQueueEnd() throws RemoteException;

    void onMediaPause(MediaWrapper mediaWrapper) throws RemoteException;

    void onMediaStop(MediaWrapper mediaWrapper) throws RemoteException;

    /**
     * Carries two objects, each behind its own marker, so the media and the sources can each
     * arrive as null independently of the other.
     */
    void onDataSourcesChanged(MediaWrapper mediaWrapper, DataSources sources) throws RemoteException;

    /**
     * Shares its wire layout with onChannelCleared: a media marker and media, then a channel
     * marker and channel. Only the transaction code tells the two apart.
     */
    void onChannelChanged(MediaWrapper mediaWrapper, Channel channel) throws RemoteException;

    void onChannelCleared(MediaWrapper mediaWrapper, Channel channel) throws RemoteException;

    /**
     * position and duration are written as raw ints after the media, with no marker and no
     * conversion. They keep whatever units the sender uses and arrive in the order written.
     */
    void onProgressChanged(MediaWrapper mediaWrapper, int position, int duration) throws RemoteException;

    void onMediaSeek(MediaWrapper mediaWrapper) throws RemoteException;

    void onMediaBuffering(MediaWrapper mediaWrapper) throws RemoteException;

    void onMediaComplete(MediaWrapper mediaWrapper) throws RemoteException;

    void onMediaSkip(MediaWrapper mediaWrapper) throws RemoteException;

    /**
     * Paired with onBarrierCleared. Both carry a MediaWrapper and then a Barrier, and either of
     * the two may be null.
     */
    void onBarrierReached(MediaWrapper mediaWrapper, Barrier barrier) throws RemoteException;

    void onBarrierCleared(MediaWrapper mediaWrapper, Barrier barrier) throws RemoteException;

    void onMediaNext(MediaWrapper mediaWrapper) throws RemoteException;

    void onMediaPrevious(MediaWrapper mediaWrapper) throws RemoteException;

    void onMediaRemove(MediaWrapper mediaWrapper) throws RemoteException;

    void onMediaAdd(MediaWrapper mediaWrapper) throws RemoteException;

    void onMediaMove(MediaWrapper mediaWrapper) throws RemoteException;

    /**
     * The error is rebuilt with PlayerError.CREATOR on the receiving side. A null error is
     * delivered to the listener as null, not raised as an exception.
     */
    void onPlayerError(MediaWrapper mediaWrapper, PlayerError error) throws RemoteException;

    void onMediaRepeat(MediaWrapper mediaWrapper) throws RemoteException;

    /**
     * Carries no data. On the receiving side only the token is checked before the listener method
     * runs.
     */
    void onRelease() throws RemoteException;

    /**
     * The only callback with an argument that takes no MediaWrapper. Its single PlayerState uses
     * the same 1/0 marker scheme as the other objects.
     */
    void onPlayerStateChanged(PlayerState playerState) throws RemoteException;

    /**
     * Receiving side of the contract. A concrete listener extends Stub and implements the
     * callbacks, and the Binder framework hands incoming transactions to onTransact, which decodes
     * them and calls those methods. When asInterface finds the Stub in the caller's own process,
     * the callbacks are invoked directly and no Parcel is involved.
     */
    abstract class Stub extends Binder implements PlayerStateListener {

        // Binder interface token shared by both ends of the connection
        private static final String DESCRIPTOR = "com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener";

        /**
         * Each code names one callback on the wire and is matched in onTransact. They run 1 to 24
         * in declaration order; 1 equals IBinder.FIRST_CALL_TRANSACTION. Both processes must use
         * identical numbers, so renumbering or inserting a code in the middle makes an older peer
         * call the wrong method.
         */
        static final int TRANSACTION_onMediaPrepare = 1;
        static final int TRANSACTION_onMediaStart = 2;
        static final int TRANSACTION_onQueueEnd = 3;
        static final int TRANSACTION_onMediaPause = 4;
        static final int TRANSACTION_onMediaStop = 5;
        static final int TRANSACTION_onDataSourcesChanged = 6;
        static final int TRANSACTION_onChannelChanged = 7;
        static final int TRANSACTION_onChannelCleared = 8;
        static final int TRANSACTION_onProgressChanged = 9;
        static final int TRANSACTION_onMediaSeek = 10;
        static final int TRANSACTION_onMediaBuffering = 11;
        static final int TRANSACTION_onMediaComplete = 12;
        static final int TRANSACTION_onMediaSkip = 13;
        static final int TRANSACTION_onBarrierReached = 14;
        static final int TRANSACTION_onBarrierCleared = 15;
        static final int TRANSACTION_onMediaNext = 16;
        static final int TRANSACTION_onMediaPrevious = 17;
        static final int TRANSACTION_onMediaRemove = 18;
        static final int TRANSACTION_onMediaAdd = 19;
        static final int TRANSACTION_onMediaMove = 20;
        static final int TRANSACTION_onPlayerError = 21;
        static final int TRANSACTION_onMediaRepeat = 22;
        static final int TRANSACTION_onRelease = 23;
        /**
         * This is the highest code. onTransact has no case above it, so any larger code falls to
         * the default branch.
         */
        static final int TRANSACTION_onPlayerStateChanged = 24;

        /**
         * attachInterface registers this object under DESCRIPTOR. That is what lets
         * queryLocalInterface in asInterface find it when the binder never left its process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a raw IBinder into a PlayerStateListener. A null binder gives null, an in-process
         * Stub is returned as itself, and anything else is wrapped in a new Proxy.
         */
        public static PlayerStateListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Gives a non-null result only for a local Binder attached under this exact
            // descriptor; for a binder from another process it gives null.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object registered under this descriptor that does not implement
            // PlayerStateListener is not returned here; it falls through to a Proxy.
            if (((iin != null) && (iin instanceof PlayerStateListener))) {
                return ((PlayerStateListener) iin);
            }
            // Every call creates a fresh Proxy. Two calls on the same binder give two wrappers
            // that share one mRemote.
            return new PlayerStateListener.Stub.Proxy(obj);
        }

        /**
         * Exposes the Proxy's static fallback listener, which is consulted only when a transaction
         * reports it was not handled.
         */
        public static PlayerStateListener getDefaultImpl() {
            return PlayerStateListener.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // A query for the interface name, which is answered with the descriptor and no call to
            // the listener.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onMediaPrepare: {
                    // Reads the token the Proxy wrote first and checks it against DESCRIPTOR,
                    // throwing SecurityException on a mismatch so that a parcel meant for another
                    // interface is never decoded.
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    // A 0 marker means the sender passed null. Any other value means the object's
                    // bytes follow.
                    if ((0 != data.readInt())) {
                        // The next read after this depends on CREATOR consuming exactly the bytes
                        // that writeToParcel produced; a length mismatch shifts every later field.
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The listener method runs on the thread that received the transaction.
                    // Because the Proxy sends with flags 0, the caller stays blocked until this
                    // returns.
                    onMediaPrepare(_arg0);
                    // Marks the reply as successful. The Proxy's readException reads this header
                    // and returns normally.
                    reply.writeNoException();
                    // Reporting true tells the framework the code was handled, so the caller's
                    // transact returns true and the default-implementation fallback is skipped.
                    return true;
                }
                // Decoded exactly like onMediaPrepare; only the code and the invoked method
                // differ.
                case TRANSACTION_onMediaStart: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onMediaStart(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Nothing follows the token, so no reads come before the call.
                case TRANSACTION_onQueueEnd: {
                    data.enforceInterface(DESCRIPTOR);
                    onQueueEnd();
                    reply.writeNoException();
                    return true;
                }
                // Single nullable MediaWrapper, decoded like onMediaPrepare.
                case TRANSACTION_onMediaPause: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onMediaPause(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Single nullable MediaWrapper. The stop event reaches the listener even when the
                // media is null.
                case TRANSACTION_onMediaStop: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onMediaStop(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The media is read before the sources because the Proxy writes them in that
                // order; swapping the reads would hand DataSources.CREATOR the media's bytes.
                case TRANSACTION_onDataSourcesChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The second marker is read only after the media bytes have been consumed,
                    // whether or not the media was present.
                    DataSources _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = DataSources.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    onDataSourcesChanged(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Same two-object layout as onChannelCleared; the code alone decides which
                // callback runs.
                case TRANSACTION_onChannelChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    Channel _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = Channel.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    onChannelChanged(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Mirrors the onChannelChanged case so that the listener can tell a cleared
                // channel from a changed one.
                case TRANSACTION_onChannelCleared: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    Channel _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = Channel.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    onChannelCleared(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Example: the Proxy sends token, 1, media bytes, 5000, 60000. Here the marker 1
                // yields the media, then 5000 becomes position and 60000 becomes duration.
                case TRANSACTION_onProgressChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The ints are read without markers, so they can never be null. With a null
                    // media the stream is token, 0, position, duration.
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    onProgressChanged(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                // Single nullable MediaWrapper, decoded like onMediaPrepare.
                case TRANSACTION_onMediaSeek: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onMediaSeek(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Single nullable MediaWrapper, decoded like onMediaPrepare.
                case TRANSACTION_onMediaBuffering: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onMediaBuffering(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Single nullable MediaWrapper, decoded like onMediaPrepare.
                case TRANSACTION_onMediaComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onMediaComplete(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Single nullable MediaWrapper, decoded like onMediaPrepare.
                case TRANSACTION_onMediaSkip: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onMediaSkip(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Reads the media and then the barrier, each behind its own marker, matching the
                // Proxy's write order.
                case TRANSACTION_onBarrierReached: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    Barrier _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = Barrier.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    onBarrierReached(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Same layout as the onBarrierReached case, with a different code and callback.
                case TRANSACTION_onBarrierCleared: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    Barrier _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = Barrier.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    onBarrierCleared(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Single nullable MediaWrapper, decoded like onMediaPrepare.
                case TRANSACTION_onMediaNext: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onMediaNext(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Single nullable MediaWrapper, decoded like onMediaPrepare.
                case TRANSACTION_onMediaPrevious: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onMediaPrevious(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Single nullable MediaWrapper, decoded like onMediaPrepare.
                case TRANSACTION_onMediaRemove: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onMediaRemove(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Single nullable MediaWrapper, decoded like onMediaPrepare.
                case TRANSACTION_onMediaAdd: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onMediaAdd(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Single nullable MediaWrapper, decoded like onMediaPrepare.
                case TRANSACTION_onMediaMove: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onMediaMove(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The media comes first, then the error; both are optional and are rebuilt by
                // their own CREATORs.
                case TRANSACTION_onPlayerError: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    PlayerError _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = PlayerError.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    onPlayerError(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Single nullable MediaWrapper, decoded like onMediaPrepare.
                case TRANSACTION_onMediaRepeat: {
                    data.enforceInterface(DESCRIPTOR);
                    com.ximalaya.ting.kid.playerservice.internal.MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = com.ximalaya.ting.kid.playerservice.internal.MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onMediaRepeat(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Like onQueueEnd, only the token check precedes the call.
                case TRANSACTION_onRelease: {
                    data.enforceInterface(DESCRIPTOR);
                    onRelease();
                    reply.writeNoException();
                    return true;
                }
                // The first marker here belongs to PlayerState, not to a MediaWrapper, since this
                // callback carries no media.
                case TRANSACTION_onPlayerStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    PlayerState _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = PlayerState.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onPlayerStateChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Unknown codes go to Binder.onTransact, which returns false for codes it does not
                // handle. The caller's transact then reports false, and the Proxy tries its
                // default implementation.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Sending side. Each method packs its arguments into a Parcel in the order Stub.onTransact
         * reads them, makes a synchronous transact on mRemote and turns the reply into a normal
         * return or a rethrown exception.
         */
        private static class Proxy implements PlayerStateListener {

            /**
             * Fallback listener used only when transact returns false. When it is null, a false
             * return goes on to readException with whatever the reply holds.
             */
            public static PlayerStateListener sDefaultImpl;

            /**
             * The remote listener's binder. Every transaction goes through it, and asBinder
             * exposes it so the Proxy can be passed on as the same remote object.
             */
            private IBinder mRemote;

            /**
             * Stores the binder as given; asInterface has already ruled out null before
             * constructing.
             */
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onMediaPrepare(MediaWrapper mediaWrapper) throws RemoteException {
                // Both parcels come from the framework pool and must go back through recycle; the
                // finally block below does this on every path, including the early return.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                // The try covers the early return and any exception from writeToParcel, transact
                // or readException, so the parcels are recycled in every case.
                try {
                    // The token must be the first thing in the parcel because the Stub's
                    // enforceInterface reads it before anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Example: a null mediaWrapper writes only 0. The Stub reads 0 and passes
                    // null, so no MediaWrapper bytes are expected.
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        // Flags 0 writes the plain parcel form with no return-value hint.
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call. The thread blocks until the listener's
                    // method has run and the reply has been written.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMediaPrepare, _data, _reply, 0);
                    // false means the receiver did not handle this code. In that case the default
                    // listener, if set, gets the original arguments in this process.
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onMediaPrepare(mediaWrapper);
                        return;
                    }
                    // Rethrows any exception the receiving side recorded in the reply. After
                    // writeNoException it simply returns.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMediaStart(MediaWrapper mediaWrapper) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMediaStart, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onMediaStart(mediaWrapper);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onQueueEnd() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onQueueEnd, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onQueueEnd();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMediaPause(MediaWrapper mediaWrapper) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMediaPause, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onMediaPause(mediaWrapper);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMediaStop(MediaWrapper mediaWrapper) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMediaStop, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onMediaStop(mediaWrapper);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDataSourcesChanged(MediaWrapper mediaWrapper, DataSources sources) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // This marker comes after the media bytes regardless of whether the media was
                    // null, keeping the Stub's second read aligned.
                    if ((sources != null)) {
                        _data.writeInt(1);
                        sources.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onDataSourcesChanged, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onDataSourcesChanged(mediaWrapper, sources);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onChannelChanged(MediaWrapper mediaWrapper, Channel channel) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((channel != null)) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onChannelChanged, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onChannelChanged(mediaWrapper, channel);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onChannelCleared(MediaWrapper mediaWrapper, Channel channel) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((channel != null)) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onChannelCleared, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onChannelCleared(mediaWrapper, channel);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProgressChanged(MediaWrapper mediaWrapper, int position, int duration) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Raw ints with no marker. The Stub reads position first and duration second,
                    // so these two writes must keep their order.
                    _data.writeInt(position);
                    _data.writeInt(duration);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onProgressChanged, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onProgressChanged(mediaWrapper, position, duration);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMediaSeek(MediaWrapper mediaWrapper) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMediaSeek, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onMediaSeek(mediaWrapper);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMediaBuffering(MediaWrapper mediaWrapper) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMediaBuffering, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onMediaBuffering(mediaWrapper);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMediaComplete(MediaWrapper mediaWrapper) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMediaComplete, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onMediaComplete(mediaWrapper);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMediaSkip(MediaWrapper mediaWrapper) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMediaSkip, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onMediaSkip(mediaWrapper);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onBarrierReached(MediaWrapper mediaWrapper, Barrier barrier) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((barrier != null)) {
                        _data.writeInt(1);
                        barrier.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onBarrierReached, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onBarrierReached(mediaWrapper, barrier);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onBarrierCleared(MediaWrapper mediaWrapper, Barrier barrier) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((barrier != null)) {
                        _data.writeInt(1);
                        barrier.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onBarrierCleared, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onBarrierCleared(mediaWrapper, barrier);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMediaNext(MediaWrapper mediaWrapper) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMediaNext, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onMediaNext(mediaWrapper);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMediaPrevious(MediaWrapper mediaWrapper) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMediaPrevious, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onMediaPrevious(mediaWrapper);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMediaRemove(MediaWrapper mediaWrapper) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMediaRemove, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onMediaRemove(mediaWrapper);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMediaAdd(MediaWrapper mediaWrapper) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMediaAdd, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onMediaAdd(mediaWrapper);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMediaMove(MediaWrapper mediaWrapper) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMediaMove, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onMediaMove(mediaWrapper);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayerError(MediaWrapper mediaWrapper, PlayerError error) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((error != null)) {
                        _data.writeInt(1);
                        error.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPlayerError, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onPlayerError(mediaWrapper, error);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMediaRepeat(MediaWrapper mediaWrapper) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMediaRepeat, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onMediaRepeat(mediaWrapper);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRelease() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRelease, _data, _reply, 0);
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onRelease();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayerStateChanged(PlayerState playerState) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((playerState != null)) {
                        _data.writeInt(1);
                        playerState.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPlayerStateChanged, _data, _reply, 0);
                    // As in every method, the default listener gets the original PlayerState
                    // object, not a parcelled copy.
                    if (!_status && (getDefaultImpl() != null)) {
                        getDefaultImpl().onPlayerStateChanged(playerState);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
