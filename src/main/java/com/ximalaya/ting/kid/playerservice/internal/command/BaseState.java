/*
 * Task-backed state whose background step only blocks until playback is released. process waits on
 * lock while the task is paused or waiting is set. wakeWaiters, called by endPlayback and on
 * cancel, clears waiting and notifies, so the waiting thread returns null. Pause and resume drive
 * playerEngine before the inherited handlers send their events.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.model.Media;

abstract class BaseState extends TaskState {
    byte[] lock = new byte[0];
    boolean waiting = true;

    public BaseState() {
        setTask(new StateTask<Object>() {
            @Override
            protected void onPause() {
                playerEngine.pause();
                super.onPause();
            }

            @Override
            protected void onResume() {
                playerEngine.play();
                super.onResume();
            }

            @Override
            protected void onCancelled() {
                if (!stopRequested) {
                    playerEngine.pause();
                }
                wakeWaiters();
                super.onCancelled();
            }

            @Override
            protected Object process(Media initialMedia) throws Throwable {
                return waitForResume(initialMedia);
            }

            protected Object waitForResume(Media initialMedia) throws Throwable {
                synchronized (lock) {
                    // waiting is never set back to true, so once woken, only a paused task keeps
                    // this loop blocked. An interrupt just re-checks the condition.
                    while (isPaused() || waiting) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                return null;
            }
        });
    }

    protected void beginPlayback() {
        runPendingTask();
    }

    protected void endPlayback() {
        wakeWaiters();
    }

    protected void abortPlayback() {
        // cancel() passes isStop false, which undoes any earlier setInterrupted(true).
        cancel();
    }

    protected void setInterrupted(boolean interrupted) {
        stopRequested = interrupted;
    }

    protected void wakeWaiters() {
        synchronized (lock) {
            waiting = false;
            lock.notifyAll();
        }
    }
}
