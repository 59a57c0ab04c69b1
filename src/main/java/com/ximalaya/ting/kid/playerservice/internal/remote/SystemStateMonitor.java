/*
 * Tracks whether the screen is on and tells listeners about each change. The single instance is
 * built lazily by the holder class. Its constructor registers for screen on and off broadcasts and
 * reads the current state from PowerManager. Broadcasts are posted to a handler on the player
 * looper, where a repeated state is filtered out before listeners run.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;

import com.ximalaya.ting.kid.baseutils.Preconditions;
import com.ximalaya.ting.kid.playerservice.internal.PlayerComponents;

import java.util.HashSet;
import java.util.Set;

/**
 * Monitor system state change.
 */
public class SystemStateMonitor {

    private SystemState state;
    private Set<StateListener> listeners = new HashSet<>();
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any action other than the two registered ones defaults to SCREEN_ON.
            SystemState newState = SystemState.SCREEN_ON;
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                newState = SystemState.SCREEN_OFF;
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                newState = SystemState.SCREEN_ON;
            }

            SystemState finalNewState = newState;
            // Handling moves onto the player looper, so the state and the listener calls are
            // handled there, not on the thread delivering the broadcast.
            handler.post(() -> applyState(finalNewState));
        }

        private void applyState(SystemState newState) {
            updateState(newState);
        }
    };
    /**
     * Field initializers run before the constructor body, so the handler already exists when
     * register() starts receiving broadcasts.
     */
    private Handler handler = new Handler(PlayerComponents.getLooper());

    /**
     * Interface to listen to screen state change.
     */
    public interface StateListener {
        void onStateChanged(SystemState state);
    }

    /**
     * Available system state.
     */
    public enum SystemState {
        SCREEN_ON,
        SCREEN_OFF
    }

    private void updateState(SystemState newState) {
        // A repeated state is dropped, so two SCREEN_ON broadcasts in a row notify once.
        if (state == newState) {
            return;
        }
        state = newState;
        notifyListeners();
    }

    private void notifyListeners() {
        for (StateListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    public static SystemStateMonitor getInstance() {
        return SystemStateMonitor.SingletonHolder.INSTANCE;
    }

    private SystemStateMonitor() {
        register();
    }

    public void addListener(StateListener listener) {
        Preconditions.checkMainThread(new Object[]{});
        listeners.add(listener);
        // Every registered listener, not only the new one, is told the current state again.
        notifyListeners();
    }

    public void removeListener(StateListener listener) {
        Preconditions.checkMainThread(new Object[]{});
        listeners.remove(listener);
    }

    private void register() {
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(Intent.ACTION_SCREEN_ON);
        stateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        PlayerComponents.getContext().registerReceiver(screenReceiver, stateFilter);
        // The initial state comes from PowerManager, so listeners have a value before any
        // broadcast arrives.
        updateState(queryScreenState());
    }

    private SystemState queryScreenState() {
        PowerManager powerManager = (PowerManager) PlayerComponents.getContext().getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn() ? SystemState.SCREEN_ON : SystemState.SCREEN_OFF;
    }

    private static class SingletonHolder {
        /**
         * Built the first time getInstance touches the holder class, and class initialization runs
         * this only once.
         */
        static final SystemStateMonitor INSTANCE = new SystemStateMonitor();
    }

}
