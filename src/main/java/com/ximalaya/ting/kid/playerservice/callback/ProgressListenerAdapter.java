/*
 * Empty progress callback for subclasses to override.
 */
package com.ximalaya.ting.kid.playerservice.callback;

public class ProgressListenerAdapter {

    public void onProgress(int position, int duration) {
    }

}
