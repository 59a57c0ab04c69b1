/*
 * Android service that hosts the playback controller for its process. onCreate fills the static
 * PlayerComponents from the connector's provider and builds a PlaybackController from those
 * components. It then gives the provider's component set a LocalPlayer wrapping that controller.
 * onBind returns the controller itself as the binder. onDestroy releases the controller, shuts the
 * components down, clears the static instance and kills the process.
 */
package com.ximalaya.ting.kid.playerservice.internal;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.ximalaya.ting.kid.baseutils.UploadDispatcher;
import com.ximalaya.ting.kid.playerservice.PlayerServiceConnector;
import com.ximalaya.ting.kid.playerservice.component.ComponentProvider;
import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackController;
import com.ximalaya.ting.kid.playerservice.internal.event.PlayerManagerAdapter;

public class PlayerService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
     * after destruction.
     */
    private static PlayerService instance;

    public static PlayerService getInstance() {
        return instance;
    }

    private PlaybackController playerCore;
    private com.ximalaya.ting.kid.playerservice.component.PlayerComponents playerController;

    @Override
    public IBinder onBind(Intent intent) {
        return playerCore;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ComponentProvider components = PlayerServiceConnector.getInstance().getComponents();
        // Must come before the builder, because the builder reads every component through the
        // PlayerComponents getters, which are null until initialize runs.
        PlayerComponents.initialize(components);
        playerCore = PlaybackController.newBuilder()
                .setEventRegistry(PlayerComponents.getListener())
                .setClock(PlayerComponents.getQueue())
                .setEngine(PlayerComponents.getEngine())
                .setRepository(PlayerComponents.getStore())
                .setLooper(PlayerComponents.getLooper())
                .build();
        playerController = components.getComponents();
        // The same controller that onBind returns is wrapped here for in-process use, through a
        // PlayerManagerAdapter that LocalPlayer can cast to.
        playerController.setPlayerCore(new LocalPlayer(new PlayerManagerAdapter(playerCore)));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change makes the controller reconnect its remote side.
        playerCore.connectRemote();
    }

    @Override
    public void onDestroy() {
        playerCore.release();
        playerController.shutdown();
        instance = null;
        super.onDestroy();

        // Kills its own process after teardown, so static state such as PlayerComponents and
        // instance does not outlive the service.
        UploadDispatcher.killProcess(android.os.Process.myPid());
    }
}
