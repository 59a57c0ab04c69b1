/*
 * Blocks playback with a barrier when audio leaves the headset. This happens when output becomes
 * noisy, or when the Bluetooth headset profile reports disconnected. The receiver is registered in
 * onStart and unregistered in onStop, so events are handled only between those calls.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.ximalaya.ting.kid.playerservice.internal.PlayerComponents;
import com.ximalaya.ting.kid.playerservice.internal.event.PlayerManagerAdapter;
import com.ximalaya.ting.kid.playerservice.model.Barrier;

/**
 * Controller to control playback to act when earphones get plugged out.
 */
public class HeadsetEventMonitor extends LifecycleComponent {

    public HeadsetEventMonitor(PlayerManagerAdapter playerContext) {
        super(playerContext);
    }

    /**
     * Both branches set the same barrier type, built without a resume flag, unlike the transient
     * focus-loss barrier.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                player.setBarrier(Barrier.obtainBuilder().
                        setType("BARRIER_HEADSET_EVENT").
                        build());
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // The broadcast's extras are not read. The adapter is asked for the current
                // profile state, and no barrier is set while it reports connecting, connected or
                // disconnecting.
                int connectionState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                boolean headSetOut = connectionState == BluetoothProfile.STATE_DISCONNECTED;
                if (headSetOut) {
                    player.setBarrier(Barrier.obtainBuilder().
                            setType("BARRIER_HEADSET_EVENT").
                            build());
                }
            }
        }
    };

    @Override
    protected void onStart() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // The same receiver instance must reach unregisterReceiver in onStop, which is why it is
        // held as a field.
        PlayerComponents.getContext().registerReceiver(headsetReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        PlayerComponents.getContext().unregisterReceiver(headsetReceiver);
    }
}
