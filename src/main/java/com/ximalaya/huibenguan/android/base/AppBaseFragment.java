/*
 * Defers UI tasks until the fragment's view is ready, and gives subclasses access to the app and
 * its domain services. onCreateView builds a main-thread Handler and a pending queue. Tasks passed
 * to postTask before readiness are held in that queue. onViewCreated schedules the ready step for
 * the next loop iteration: it calls onReadyHook, then sends message 2, which sets ready and
 * reposts every held task. onDestroyView drops the handler, the flag and the queue, so each new
 * view starts not ready.
 */
package com.ximalaya.huibenguan.android.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talreto.common.android.lib.util.UtilLog;
import com.talreto.common.android.lib.util.UtilToast;
import com.ximalaya.huibenguan.android.MainApplication;
import com.ximalaya.ting.kid.domain.service.DomainRepo;
import com.ximalaya.ting.kid.domain.service.Repo;
import com.ximalaya.ting.kid.domain.service.ServiceManager;

import java.util.LinkedList;

public class AppBaseFragment extends BaseFragment {

    protected final String tag2 = getClass().getSimpleName();

    protected Activity activity;
    protected Handler handler;
    /**
     * FIFO of tasks received while not ready; only the handler's message 1 adds to it and message
     * 2 drains it, both on the handler's thread.
     */
    private LinkedList<Runnable> pendingTasks;

    /**
     * 是否已运行主线程任务
     */
    private volatile boolean ready = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-argument Handler binds to the calling thread's Looper, which is the main thread
        // in onCreateView, so queued tasks later run there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (ready) {
                            post(msg.getCallback());
                        } else {
                            // Holds the wrapped task until message 2 arrives.
                            pendingTasks.add((Runnable) msg.obj);
                        }
                        break;
                    case 2:
                        ready = true;
                        // The count is read before draining so the loop stops after exactly the
                        // tasks present now; each one is posted to run later, not run inline.
                        int size = pendingTasks.size();
                        while (size > 0) {
                            post(pendingTasks.poll());
                            size--;
                        }
                }
                // Clears the reference so a recycled Message does not keep the task alive.
                msg.obj = null;
                super.handleMessage(msg);
            }
        };
        pendingTasks = new LinkedList<>();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Shares the fragment's lock with postTaskDelayed, so a post cannot interleave with the
        // teardown.
        synchronized (this) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            // With a null handler, postTaskDelayed returns without doing anything until
            // onCreateView runs again.
            handler = null;
            ready = false;
            if (pendingTasks != null) {
                pendingTasks.clear();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeHook();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * 初始化View
     *
     */
    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (needsReady()) {
            noOp();
        }
        // A zero delay still queues the runnable behind the current message, so the ready step
        // runs after view creation finishes; the context check skips it if the fragment has
        // detached meanwhile.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() != null) {
                    inflateNetworkErrorView();
                }
            }
        }, 0);
    }

    /**
     * Calls the hook first and then enqueues message 2, so a task posted inside onReadyHook is
     * still queued and runs after the hook returns.
     */
    private void inflateNetworkErrorView() {
        if (needsReady()) {
            onReadyHook();
        }
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 2;
            handler.sendMessageDelayed(msg, 0);
        }
    }



    protected void onResumeHook() {

    }

    protected void onReadyHook() {

    }

    /**
     * Subclasses return false to skip onReadyHook; readiness is still signalled either way.
     */
    protected boolean needsReady() {
        return true;
    }

    public void showToast2(String msg) {
        UtilToast.INSTANCE.show(msg, 0);
    }

    protected Application getApp() {
        return MainApplication.Companion.getInstance();
    }

    /**
     * Looks up a child of the root view by id, so it needs the view to exist already.
     */
    protected <T extends View> T inflateNoDataView(int layoutId) {
        return ((ViewGroup) getView()).findViewById(layoutId);
    }


    protected void postTask(Runnable task) {
        postTaskDelayed(task, 0);
    }

    /**
     * When ready, the task goes straight to postDelayed with the given delay; otherwise
     * dispatchMessage runs handleMessage at once on this thread and the task is queued, so the
     * delay is not applied.
     */
    protected synchronized void postTaskDelayed(Runnable task, long delayMillis) {
        if (handler == null) {
            return;
        }
        PostedRunnable postedRunnable = new PostedRunnable(task);
        if (ready) {
            handler.postDelayed(postedRunnable, delayMillis);
        } else {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = postedRunnable;
            handler.dispatchMessage(msg);
        }
    }


    protected ServiceManager getDomainComponent() {
        return MainApplication.Companion.getInstance().getDomainManager();
    }

    protected Repo getRepo() {
        return getDomainComponent().getRepo();
    }

    protected DomainRepo getDomainRepo() {
        return getDomainComponent().getDomainRepo();
    }


    /**
     * Wraps a task so that an Exception it throws is logged instead of escaping from the Handler's
     * dispatch.
     */
    private static class PostedRunnable implements Runnable {

        private static final String logTag = "a";

        private Runnable task;

        public PostedRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                task.run();
            } catch (Exception e) {
                UtilLog.INSTANCE.e(logTag, e);
            }
        }
    }

}
