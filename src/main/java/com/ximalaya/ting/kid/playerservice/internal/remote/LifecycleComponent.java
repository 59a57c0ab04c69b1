package com.ximalaya.ting.kid.playerservice.internal.remote;

import com.ximalaya.ting.kid.playerservice.internal.LocalPlayer;
import com.ximalaya.ting.kid.playerservice.internal.PlayerControl;
import com.ximalaya.ting.kid.playerservice.internal.event.PlayerManagerAdapter;

/**
 * Base class for components with a start/stop lifecycle.
 */
abstract class LifecycleComponent {

    protected final String tag = this.getClass().getSimpleName();

    protected PlayerControl player;
    private boolean started = false;
    private PlayerManagerAdapter playerContext;

    public LifecycleComponent(PlayerManagerAdapter playerContext) {
        this.playerContext = playerContext;
    }

    /**
     * Start this component.
     */
    public final void start() {
        if (started) {
            return;
        }
        stop();
        player = new LocalPlayer(playerContext);
        onStart();
        started = true;
    }

    /**
     * Stop this component.
     */
    public final void stop() {
        if (!started) {
            return;
        }
        onStop();
        player.start();
        started = false;
    }

    /**
     * Hook to be implemented by subclass.
     */
    protected abstract void onStart();

    /**
     * Hook to be implemented by subclass.
     */
    protected abstract void onStop();

}
