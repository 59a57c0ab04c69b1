/*
 * Carries channel lifecycle events between processes over Android Binder for a media item:
 * loading, loaded, switched, failed and released. The nested stub is the receiving side: it reads
 * each call out of a Parcel and dispatches it to the abstract methods a subclass implements. The
 * private proxy is the sending side: it writes the same arguments into a Parcel and transacts with
 * the remote binder. Both sides must agree on the descriptor, the transaction codes and the exact
 * order of fields, or calls fail or decode wrongly.
 */
package com.ximalaya.ting.kid.playerservice.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.ting.kid.playerservice.internal.MediaWrapper;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;

/**
 * Every method declares RemoteException because a call may cross a process boundary through the
 * proxy.
 */
public interface PlayerChannelListener extends IInterface {

    void onChannelLoading(MediaWrapper media, Channel channel) throws RemoteException;

    void onChannelLoaded(MediaWrapper media, Channel channel) throws RemoteException;

    /**
     * Both the old and the new channel are sent, each of which may be null on the wire.
     */
    void onChannelSwitched(MediaWrapper media, Channel oldChannel, Channel newChannel) throws RemoteException;

    void onChannelFailed(MediaWrapper media, Channel channel, PlayerError error) throws RemoteException;

    void onChannelReleased(MediaWrapper media, Channel channel) throws RemoteException;

    /**
     * A subclass implements the five callbacks; this base class turns incoming transactions into
     * those calls.
     */
    abstract class PlayerChannelListenerStub extends Binder implements PlayerChannelListener {

        /**
         * The token written by the proxy and checked by the stub; it must be byte-for-byte
         * identical on both ends of the connection.
         */
        private static final String DESCRIPTOR = "com.ximalaya.ting.kid.playerservice.listener.IPlayerChannelListener";

        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION, loading plus 0 through 4, and sender
         * and receiver must use the same numbering.
         */
        private static final int TRANSACTION_onChannelLoading = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_onChannelLoaded = TRANSACTION_onChannelLoading + 1;
        private static final int TRANSACTION_onChannelSwitched = TRANSACTION_onChannelLoading + 2;
        private static final int TRANSACTION_onChannelFailed = TRANSACTION_onChannelLoading + 3;
        private static final int TRANSACTION_onChannelReleased = TRANSACTION_onChannelLoading + 4;

        /**
         * Registering the descriptor lets queryLocalInterface find this object when caller and
         * stub share a process.
         */
        public PlayerChannelListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null, so callers must check the result before use.
         */
        public static PlayerChannelListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the stub itself is returned and calls become plain Java calls
            // with no parceling.
            if (iInterface != null && iInterface instanceof PlayerChannelListener) {
                return (PlayerChannelListener) iInterface;
            }
            // Otherwise a new proxy is built each time, so two calls with one binder give two
            // distinct proxies.
            return new PlayerChannelListenerProxy(binder);
        }

        /**
         * Returns the proxy's static defaultInstance, which is null unless something assigns it.
         */
        public static PlayerChannelListener getDefaultImpl() {
            return PlayerChannelListenerProxy.defaultInstance;
        }

        /**
         * Reads arguments in the order the proxy wrote them: each parcelable is preceded by an int
         * flag, where 0 means null and anything else means an object follows.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onChannelLoading: {
                    // Throws SecurityException if the incoming token does not match, so a
                    // mismatched peer is rejected before any field is read.
                    data.enforceInterface(DESCRIPTOR);
                    MediaWrapper _arg0;
                    // Skipping the flag read would shift every later field by one int and corrupt
                    // the decoded objects.
                    if (0 != data.readInt()) {
                        _arg0 = MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    Channel _arg1;
                    if (0 != data.readInt()) {
                        _arg1 = Channel.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    // The callback runs on a Binder thread of this process, not on the caller's
                    // thread.
                    onChannelLoading(_arg0, _arg1);
                    // Writing no exception lets the proxy's readException return normally; if the
                    // callback throws instead, Binder reports the failure back to the caller.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onChannelLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    MediaWrapper _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    Channel _arg1;
                    if (0 != data.readInt()) {
                        _arg1 = Channel.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    onChannelLoaded(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // The switched call carries three flagged fields: media, then old channel, then
                // new channel.
                case TRANSACTION_onChannelSwitched: {
                    data.enforceInterface(DESCRIPTOR);
                    MediaWrapper _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    Channel _arg1;
                    if (0 != data.readInt()) {
                        _arg1 = Channel.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    Channel _arg2;
                    if (0 != data.readInt()) {
                        _arg2 = Channel.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    onChannelSwitched(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                // The error is the third flagged field, decoded through PlayerError's CREATOR.
                case TRANSACTION_onChannelFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    MediaWrapper _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    Channel _arg1;
                    if (0 != data.readInt()) {
                        _arg1 = Channel.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    PlayerError _arg2;
                    if (0 != data.readInt()) {
                        _arg2 = PlayerError.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    onChannelFailed(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onChannelReleased: {
                    data.enforceInterface(DESCRIPTOR);
                    MediaWrapper _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    Channel _arg1;
                    if (0 != data.readInt()) {
                        _arg1 = Channel.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    onChannelReleased(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Answers the framework's descriptor query with the same token the proxy writes.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Unknown codes go to Binder's default handling, which returns false for them; the
                // proxy then tries its default implementation.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The stub is its own binder, which is what gets handed to another process.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Forwards each callback across the binder as a synchronous transaction with flags 0, so
         * each call blocks until the remote side returns.
         */
        private static class PlayerChannelListenerProxy implements PlayerChannelListener {


            private IBinder mRemote;
            /**
             * Static and shared by all proxies of this interface; it is used only when a transact
             * returns false.
             */
            public static PlayerChannelListener defaultInstance;

            PlayerChannelListenerProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Writes the token, then a presence flag of 1 plus the object or just 0 for each
             * argument, mirroring what onTransact reads.
             */
            @Override
            public void onChannelLoading(MediaWrapper media, Channel channel) throws RemoteException {
                // Parcels come from a pool, so both are recycled in the finally block even when
                // transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (media != null) {
                        _data.writeInt(1);
                        media.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (channel != null) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Returns false when the remote side did not handle the code.
                    boolean _status = mRemote.transact(TRANSACTION_onChannelLoading, _data, _reply, 0);
                    // In that case the call is re-sent to the default implementation, if one is
                    // set, and the reply is not read.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onChannelLoading(media, channel);
                        return;
                    }
                    // Rethrows any exception the stub recorded; after writeNoException it returns
                    // quietly.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same encoding as loading; only the transaction code differs.
             */
            @Override
            public void onChannelLoaded(MediaWrapper media, Channel channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (media != null) {
                        _data.writeInt(1);
                        media.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (channel != null) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(TRANSACTION_onChannelLoaded, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onChannelLoaded(media, channel);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Null old or new channel is allowed and is sent as a 0 flag.
             */
            @Override
            public void onChannelSwitched(MediaWrapper media, Channel oldChannel, Channel newChannel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (media != null) {
                        _data.writeInt(1);
                        media.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (oldChannel != null) {
                        _data.writeInt(1);
                        oldChannel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (newChannel != null) {
                        _data.writeInt(1);
                        newChannel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(TRANSACTION_onChannelSwitched, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onChannelSwitched(media, oldChannel, newChannel);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * A null error is sent as a 0 flag and arrives as null on the other side.
             */
            @Override
            public void onChannelFailed(MediaWrapper media, Channel channel, PlayerError error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (media != null) {
                        _data.writeInt(1);
                        media.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (channel != null) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (error != null) {
                        _data.writeInt(1);
                        error.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(TRANSACTION_onChannelFailed, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onChannelFailed(media, channel, error);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same two-field layout as loading and loaded.
             */
            @Override
            public void onChannelReleased(MediaWrapper media, Channel channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (media != null) {
                        _data.writeInt(1);
                        media.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (channel != null) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(TRANSACTION_onChannelReleased, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onChannelReleased(media, channel);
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
