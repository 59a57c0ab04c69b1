/*
 * Takes two reports about calls into the player process: how many milliseconds a named method ran,
 * and the name of the method reported when a lock could not be taken.
 */
package com.ximalaya.ting.android.opensdk.player.service;

/** Records how long each call into the player process took and which call held up a later one. */
public interface IAidlRecordNew {
    void methodRuntime(String methodName, long runtimeMillis);

    void tryLockFailLastMethod(String methodName);
}
