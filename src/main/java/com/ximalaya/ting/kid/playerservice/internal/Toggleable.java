/*
 * Single-operation contract for setting or clearing a paused flag.
 */
package com.ximalaya.ting.kid.playerservice.internal;

public interface Toggleable {
    void setPaused(boolean paused);
}
