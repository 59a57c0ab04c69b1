package com.ximalaya.ting.kid.playerservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;

import com.ximalaya.ting.kid.baseutils.UploadDispatcher;
import com.ximalaya.ting.kid.playerservice.component.ComponentProvider;
import com.ximalaya.ting.kid.playerservice.internal.PlayerProxy;
import com.ximalaya.ting.kid.playerservice.internal.PlayerService;
import com.ximalaya.ting.kid.playerservice.internal.remote2.RemotePlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A connector used for media player connection.
 */
public class PlayerServiceConnector {

    private static Context appContext;
    private static ComponentProvider sharedComponents;

    private Context context;
    private boolean connected = false;
    private boolean connecting = false;
    private List<ConnectionCallback> pendingCallbacks = new ArrayList<>();
    /**
     * Non-null only while bound: set on connect, destroyed and cleared on disconnect.
     */
    private RemotePlayer playerService;
    private ComponentProvider components;

    /**
     * Binding callbacks; connected and connecting are both cleared on each event so only one state
     * holds at a time.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            connected = true;
            connecting = false;
            // Each waiting callback gets its own PlayerProxy, all sharing this one service
            // wrapper.
            playerService = RemotePlayer.createBinderPlayer(PlayerManager.Stub.asInterface(service));
            for (ConnectionCallback callback : pendingCallbacks) {
                callback.onPlayerReady(new PlayerProxy(playerService));
            }
            // Cleared after delivery so a later reconnect does not notify the same callbacks
            // twice.
            pendingCallbacks.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            connected = false;
            connecting = false;
            // Assumes a prior successful connect; a disconnect arriving first would hit a null
            // playerService.
            playerService.destroy();
            playerService = null;
            // Losing the player service ends this whole process rather than trying to rebind.
            UploadDispatcher.killProcess(Process.myPid());
        }
    };

    private PlayerServiceConnector(Context context, ComponentProvider components) {
        this.context = context;
        this.components = components;
    }

    public interface ConnectionCallback {

        void onPlayerReady(Player player);

    }

    /**
     * Holder idiom: the instance is built on first getInstance, reading appContext and
     * sharedComponents at that moment; init sets them on the instance too.
     */
    private static class InstanceHolder {
        static PlayerServiceConnector instance =
                new PlayerServiceConnector(appContext, sharedComponents);
    }

    public static PlayerServiceConnector getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Sets the context that binds the service and the components the service is built from; the
     * app calls it once at start, before anything connects.
     */
    public static void init(Context context, ComponentProvider components) {
        appContext = context.getApplicationContext();
        sharedComponents = components;
        getInstance().context = appContext;
        getInstance().components = components;
    }

    /**
     * Hands the callback a player at once when bound; otherwise it waits for the binding, which
     * the first waiting callback starts.
     */
    public void connect(ConnectionCallback callback) {
        if (connected) {
            callback.onPlayerReady(new PlayerProxy(playerService));
            return;
        }
        pendingCallbacks.add(callback);
        if (!connecting) {
            connecting = true;
            context.bindService(new Intent(context, PlayerService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public ComponentProvider getComponents() {
        return components;
    }
}
