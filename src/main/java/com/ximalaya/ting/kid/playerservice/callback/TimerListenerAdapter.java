/*
 * Empty timer-change and tick callbacks; subclasses override only what they need.
 */
package com.ximalaya.ting.kid.playerservice.callback;

import com.ximalaya.ting.kid.playerservice.model.Timer;

public class TimerListenerAdapter {

    public void onTimerChanged(Timer timer) {
    }

    public void onTimerTick(long remaining) {
    }

}
