/*
 * Adds pause toggling, barrier removal by type and retry on top of the proxy's Player calls. Each
 * of these goes straight to the wrapped remote player after casting it to PlayerManagerAdapter.
 */
package com.ximalaya.ting.kid.playerservice.internal;

import com.ximalaya.ting.kid.playerservice.internal.remote2.RemotePlayer;
import com.ximalaya.ting.kid.playerservice.internal.event.PlayerManagerAdapter;

public class LocalPlayer extends PlayerProxy implements PlayerControl, Toggleable {

    public LocalPlayer(RemotePlayer remote) {
        super(remote);
    }

    @Override
    public void setPaused(boolean paused) {
        getAdapter().setPaused(paused);
    }

    @Override
    public void removeBarrier(String type) {
        getAdapter().removeBarrier(type);
    }

    @Override
    public void retry() {
        getAdapter().retry();
    }

    /**
     * The constructor must receive a PlayerManagerAdapter; any other RemotePlayer makes this cast
     * throw ClassCastException on the first toggle, removeBarrier or retry call.
     */
    private PlayerManagerAdapter getAdapter() {
        return ((PlayerManagerAdapter) remote);
    }
}
