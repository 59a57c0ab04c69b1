/*
 * Sets a "BARRIER_PHONE_CALL" barrier on the player while a call rings or is off hook, and removes
 * it when the call state returns to idle. On start it gathers a TelephonyManager for each name in
 * PHONE_SERVICE_NAMES and registers one shared PhoneStateListener with all of them. On stop it
 * unregisters that listener and drops the managers.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.PlayerComponents;
import com.ximalaya.ting.kid.playerservice.internal.event.PlayerManagerAdapter;
import com.ximalaya.ting.kid.playerservice.model.Barrier;

import java.util.ArrayList;
import java.util.List;

public class CallStateMonitor extends LifecycleComponent {

    /**
     * Names are tried in order, and a name for which getSystemService returns null or throws is
     * skipped, so the list can hold fewer than three managers.
     */
    private static final String[] PHONE_SERVICE_NAMES = new String[]{
            Context.TELEPHONY_SERVICE,
            "phone1",
            "phone2",
    };

    private List<TelephonyManager> managers;

    private PhoneStateListener listener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Any other state value is ignored.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    player.removeBarrier("BARRIER_PHONE_CALL");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    // Ringing and off hook set the same barrier type, and only idle removes it.
                    player.setBarrier(Barrier.obtainBuilder().setType("BARRIER_PHONE_CALL").setResumeOnBreak(false).build());
                    break;
            }
        }
    };

    public CallStateMonitor(PlayerManagerAdapter manager) {
        super(manager);
    }

    @Override
    protected void onStart() {
        initManagers();
        startListening();
    }

    @Override
    protected void onStop() {
        // Unregistering must come before clear, since listen walks managers; clearing first would
        // leave the listener registered.
        stopListening();
        managers.clear();
    }

    private void initManagers() {
        // A new list on each start, so stopping and starting again does not register any manager
        // twice.
        managers = new ArrayList<>();
        for (String name : PHONE_SERVICE_NAMES) {
            addManager(name);
        }
    }

    private void startListening() {
        listen(PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void stopListening() {
        listen(PhoneStateListener.LISTEN_NONE);
    }

    private void listen(int flags) {
        for (TelephonyManager manager : managers) {
            // A failure on one manager is logged and does not stop the others.
            try {
                manager.listen(listener, flags);
            } catch (Exception e) {
                Logger2.error(tag, e);
            }
        }
    }

    private void addManager(String managerServiceName) {
        try {
            TelephonyManager manager = (TelephonyManager)
                    PlayerComponents.getContext().getSystemService(managerServiceName);
            if (manager != null) {
                managers.add(manager);
            }
        } catch (Exception e) {
            Logger2.error(tag, e);
        }
    }
}
