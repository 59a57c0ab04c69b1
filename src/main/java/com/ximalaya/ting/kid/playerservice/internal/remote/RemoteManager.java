/*
 * Builds and drives the remote-control side of playback around one PlaybackController, and every
 * component shares a single PlayerManagerAdapter that wraps it. MediaSessionController and
 * HeadsetEventMonitor always exist. NotificationController exists only with manageFocus, while
 * AudioFocusController and CallStateMonitor exist only with manageBarrier, and each optional one
 * is null-checked at every use. start creates a LocalPlayer, registers a broadcast receiver when
 * notifications are managed, and starts the components. stop must follow start, because it uses
 * the LocalPlayer that start creates.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.ximalaya.ting.kid.playerservice.component.NotificationProvider;
import com.ximalaya.ting.kid.playerservice.internal.LocalPlayer;
import com.ximalaya.ting.kid.playerservice.internal.PlayerComponents;
import com.ximalaya.ting.kid.playerservice.internal.PlayerControl;
import com.ximalaya.ting.kid.playerservice.internal.event.PlayerManagerAdapter;
import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackController;

public class RemoteManager {

    private Context context = PlayerComponents.getContext();
    private NotificationProvider config = PlayerComponents.getHandler();
    private PlayerControl stateHandler;

    private BroadcastReceiver receiver;

    private PlayerManagerAdapter commandSource;
    /**
     * Holds the NotificationController despite its name, and is null unless manageFocus was true.
     */
    private NotificationController focusHandler;
    /**
     * Holds the AudioFocusController, and is null unless manageBarrier was true.
     */
    private AudioFocusController barrierHandler;
    private HeadsetEventMonitor eventHandler;
    private CallStateMonitor callMonitor;

    private MediaSessionController stateListener;

    public RemoteManager(PlaybackController controller,
                         boolean manageFocus,
                         boolean manageBarrier) {
        commandSource = new PlayerManagerAdapter(controller);
        stateListener = new MediaSessionController(commandSource);
        if (manageFocus) {
            focusHandler = new NotificationController(commandSource);
        }
        if (manageBarrier) {
            barrierHandler = new AudioFocusController(commandSource);
            callMonitor = new CallStateMonitor(commandSource);
        }
        eventHandler = new HeadsetEventMonitor(commandSource);
    }

    public void onFocusLost() {
        if (focusHandler != null) {
            focusHandler.clearNotification();
        }
    }

    public void onFocusGained() {
        if (focusHandler != null) {
            focusHandler.refresh();
        }
    }

    public void start() {
        // Created first because registerReceiver passes it to config.createReceiver.
        stateHandler = new LocalPlayer(commandSource);
        stateListener.start();
        if (focusHandler != null) {
            registerReceiver();
            focusHandler.start();
        }
        if (callMonitor != null) {
            callMonitor.start();
        }
        eventHandler.start();
        if (barrierHandler != null) {
            barrierHandler.start();
            // stateListener is added after barrierHandler starts, and stop removes it before
            // stopping barrierHandler.
            barrierHandler.addFocusListener(stateListener);
        }
        SystemStateMonitor.getInstance().addListener(stateListener);
    }

    public void stop() {
        if (barrierHandler != null) {
            barrierHandler.removeFocusListener(stateListener);
            barrierHandler.stop();
        }
        stateListener.stop();
        if (focusHandler != null) {
            focusHandler.stop();
            // Unregistered under the same condition under which start registered it, because
            // unregistering a receiver that was never registered throws IllegalArgumentException.
            context.unregisterReceiver(receiver);
        }
        if (callMonitor != null) {
            callMonitor.stop();
        }
        eventHandler.stop();
        SystemStateMonitor.getInstance().removeListener(stateListener);
        stateHandler.start();
    }

    private void registerReceiver() {
        final IntentFilter filter = new IntentFilter();
        // Every action the NotificationProvider names goes into one filter, so a single receiver
        // handles all of them.
        String[] actions = config.getActionNames();
        for (String action : actions) {
            filter.addAction(action);
        }
        receiver = config.createReceiver(stateHandler);
        context.registerReceiver(receiver, filter);
    }
}
