/*
 * No-op base for availability callbacks; subclasses override only what they need.
 */
package com.ximalaya.ting.kid.playerservice.callback;

public class ActionAvailabilityAdapter {

    public void onPlayAvailableChanged(boolean available) {
    }

    public void onSkipAvailableChanged(boolean available) {
    }

}
