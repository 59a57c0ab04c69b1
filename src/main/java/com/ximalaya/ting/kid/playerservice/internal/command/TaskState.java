/*
 * Base for states that run their work through a Task. A subclass installs the task in its
 * constructor with setTask or setBackgroundStep, and entering the state runs it if it is still
 * pending. The inner StateTask turns task callbacks into events: PAUSED, RESUMED, STOPPED on
 * cancel, and ERROR carrying the throwable. Stop, pause and resume requests map onto cancel, pause
 * and resume of the task, and do nothing while no task is set.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.Preconditions;
import com.ximalaya.ting.kid.playerservice.support.ErrorLogger;
import com.ximalaya.ting.kid.playerservice.internal.util.Task;
import com.ximalaya.ting.kid.playerservice.model.Media;

abstract class TaskState extends PlayerState2 {
    private Task task;
    /**
     * Read by StateTask.onCancelled: while true, a cancellation sends no STOPPED event.
     */
    protected boolean stopRequested;

    protected void setTask(Task task) {
        Preconditions.checkNotNull(new Object[]{});
        this.task = task;
    }

    protected void setBackgroundStep(final BackgroundStep step) {
        setTask(new StateTask<Object>() {
            @Override
            protected Object process(Media initialMedia) throws Throwable {
                return step.runInBackground(initialMedia);
            }

            @Override
            protected void onSuccess(Object o) {
                step.onSuccess(o);
            }
        });
    }

    /**
     * Inner rather than static, so its callbacks read the enclosing state's stopRequested and send
     * events through that state.
     */
    abstract class StateTask<R> extends Task<Media, R> {

        public StateTask() {
            super(controller.getHandler());
        }

        @Override
        protected void onPause() {
            sendEvent(PlayerState2.PAUSED);
        }

        @Override
        protected void onResume() {
            sendEvent(PlayerState2.RESUMED);
        }

        @Override
        protected void onCancelled() {
            if (!stopRequested) {
                sendEvent(PlayerState2.STOPPED);
            }
        }

        @Override
        protected void onError(Throwable throwable) {
            Logger2.error(logTag, throwable);
            ErrorLogger.log("IntermediateState.StateTask.onError", throwable);
            sendEventWithData(PlayerState2.ERROR, throwable);
        }
    }

    @Override
    public void enter() {
        super.enter();
        runPendingTask();
    }

    @Override
    protected void requestStop() {
        cancel();
    }

    @Override
    protected void requestPause() {
        pauseTask();
    }

    @Override
    protected void requestResume() {
        resumeTask();
    }

    private TaskState pauseTask() {
        if (task != null) {
            task.pause();
        }
        return this;
    }

    private TaskState resumeTask() {
        if (task != null) {
            task.resume();
        }
        return this;
    }

    public TaskState cancel() {
        return cancel(false);
    }

    public TaskState cancel(boolean isStop) {
        // Set before task.cancel() so that onCancelled, if it runs from that call, already sees
        // the flag.
        stopRequested = isStop;
        if (task != null) {
            task.cancel();
        }
        return this;
    }

    protected TaskState runPendingTask() {
        // The isPending check keeps a re-entered state from starting a task that has already run.
        if (task != null && task.isPending()) {
            runTask(task);
        }
        return this;
    }
}
