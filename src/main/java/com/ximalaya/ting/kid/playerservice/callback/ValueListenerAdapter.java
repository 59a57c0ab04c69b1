/*
 * Empty callback for an int value change, meant for overriding.
 */
package com.ximalaya.ting.kid.playerservice.callback;

public class ValueListenerAdapter {
    public void onValueChanged(int value) {
    }
}
