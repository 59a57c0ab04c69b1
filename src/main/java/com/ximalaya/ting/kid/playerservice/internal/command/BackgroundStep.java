/*
 * Subclasses supply the off-thread work, which may throw, and the handler that receives a result.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

/**
 * The work of a state that runs off the player thread; its result comes back on the player thread.
 */
abstract class BackgroundStep {

    protected abstract Object runInBackground(Object o) throws Throwable;

    protected abstract void onSuccess(Object o);
}
