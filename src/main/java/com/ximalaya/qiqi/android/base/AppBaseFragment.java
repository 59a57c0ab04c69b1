/*
 * Base fragment that lets subclasses post work to the main thread only once its view has settled,
 * and gives them shortcuts to app-wide services. onCreateView builds a handler and an empty queue.
 * Until the fragment is marked ready, postWithDelay sends each wrapped task through that handler
 * into the queue. onViewCreated posts a zero-delay step that runs onLazyLoad and then sends a
 * ready message, which sets the flag and posts every queued task in order. onDestroyView drops the
 * handler, the pending messages and the queue under the same lock as postWithDelay, so later posts
 * are ignored until a new view exists.
 */
package com.ximalaya.qiqi.android.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.talreto.common.android.lib.util.UtilLog;
import com.talreto.common.android.lib.util.UtilToast;
import com.ximalaya.qiqi.android.MainApplication;
import com.ximalaya.ting.kid.domain.service.DataManager;
import com.ximalaya.ting.kid.domain.service.ServiceManager;
import com.ximalaya.ting.kid.domain.service.Store;

import java.util.LinkedList;

public class AppBaseFragment extends BaseFragment {

    /**
     * Simple name of the runtime subclass, not of this base class.
     */
    protected final String className = getClass().getSimpleName();

    protected Handler handler;

    protected Activity activity;

    @Override
    protected int getLayoutRes() {
        return ResourcesCompat.ID_NULL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-argument Handler binds to the looper of the thread running onCreateView. Message
        // 1 queues a task while not ready, and message 2 marks the fragment ready and drains the
        // queue.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (ready) {
                            post(msg.getCallback());
                        } else {
                            pendingTasks.add((Runnable) msg.obj);
                        }
                        break;
                    case 2:
                        ready = true;

                        // The bound is the size read once, so the loop polls exactly the tasks
                        // queued before this message; for example, three queued tasks give three
                        // posts.
                        for (int i = pendingTasks.size(); i > 0; i--) {
                            post(pendingTasks.poll());
                        }
                        break;
                }

                // Drops the task reference the message holds once the task has been queued or
                // posted.
                msg.obj = null;
                super.handleMessage(msg);
            }
        };
        pendingTasks = new LinkedList<>();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Holds the fragment lock that postWithDelay also takes, so a post cannot slip in between
        // removing the callbacks and nulling the handler.
        synchronized (this) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            handler = null;
            ready = false;
            if (pendingTasks != null) {
                pendingTasks.clear();
            }
        }

        super.onDestroyView();
    }

    public void showToast2(String msg) {
        UtilToast.INSTANCE.show(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Wraps each posted task so that an Exception it throws is logged under TAG instead of
     * reaching the looper; Errors still propagate.
     */
    private static class SafeRunnable implements Runnable {
        private static final String TAG = "a";

        private Runnable task;

        public SafeRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                task.run();
            } catch (Exception e) {
                UtilLog.INSTANCE.e(TAG, e);
            }
        }
    }

    private LinkedList<Runnable> pendingTasks;

    /**
     * Set only by the ready message and reset in onDestroyView; volatile makes the write visible
     * to postWithDelay and handleMessage on any thread.
     */
    private volatile boolean ready = false;

    protected Application getApp() {
        return MainApplication.Companion.getConnectionLiveData();
    }

    protected <T extends View> T findView(@IdRes int resId) {
        // Requires the view to exist and be a ViewGroup; before onCreateView returns or after
        // onDestroyView, getView is null and this throws.
        return ((ViewGroup) getView()).findViewById(resId);
    }

    @Override
    public void onResume() {
        super.onResume();
        onPageResume();
    }

    protected void onPageResume() {
        // hook for subclasses
    }

    protected void post2(Runnable r) {
        postWithDelay(r, 0);
    }

    /**
     * Returns silently when no view exists. Before ready, the task goes synchronously through
     * dispatchMessage into the pending queue and is later posted with no delay, so the delay only
     * takes effect once the fragment is ready.
     */
    protected synchronized void postWithDelay(Runnable r, long delay) {
        if (handler == null) {
            return;
        }

        SafeRunnable task = new SafeRunnable(r);

        if (ready) {
            handler.postDelayed(task, delay);
        } else {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = task;
            handler.dispatchMessage(message);
        }
    }

    protected ServiceManager getComponent() {
        return MainApplication.Companion.getConnectionLiveData().getServiceManager2();
    }

    protected DataManager getDataManager() {
        return getComponent().getDataManager();
    }

    protected Store getStore() {
        return getComponent().getStore();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isLazyLoadEnabled()) {
            onViewInitialized();
        }

        // The zero-delay post defers readiness until after the current view setup pass, and the
        // context check skips it if the fragment was detached in the meantime.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() != null) {
                    dispatchReady();
                }
            }
        }, 0);
    }

    private void dispatchReady() {
        if (isLazyLoadEnabled()) {
            onLazyLoad();
        }
        // mark the fragment ready and run the tasks queued so far
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 2;
            // The message is sent rather than dispatched, so the queue drains on the handler's
            // thread after onLazyLoad has returned.
            handler.sendMessageDelayed(message, 0);
        }
    }

    protected void onLazyLoad() {
        // hook for subclasses
    }

    /**
     * Returning false skips both onViewInitialized and onLazyLoad, but the ready message is still
     * sent.
     */
    protected boolean isLazyLoadEnabled() {
        // hook for subclasses
        return true;
    }
}
