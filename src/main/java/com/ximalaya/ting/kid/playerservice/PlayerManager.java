/*
 * Holds only asInterface, which turns a binder back into an IPlayerManager. A null binder gives
 * null, and a binder carrying the local interface under DESCRIPTOR gives that object. Any other
 * binder throws, because no transaction proxy exists to fall back on.
 */
package com.ximalaya.ting.kid.playerservice;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Turns the player service's binder back into its manager interface.
 */
public final class PlayerManager {

    private PlayerManager() {
    }

    public static final class Stub {

        private Stub() {
        }

        public static IPlayerManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(IPlayerManager.DESCRIPTOR);
            if (local instanceof IPlayerManager) {
                return (IPlayerManager) local;
            }
            throw new IllegalStateException("the player service runs in another process");
        }
    }
}
