/*
 * Process-wide upload entry point: callers enqueue upload objects and register listeners for
 * progress, finish and error events. enqueue picks an UploadTask or a DubUploadTask from the
 * config and any saved record, then puts the task on a blocking queue. A dispatch thread takes
 * tasks from that queue and submits them to a single-thread executor, so tasks run one at a time
 * in queue order. Tasks call back into this manager, which resets the object's uploaded-byte count
 * where needed and forwards each event to every listener; tasks that re-queue themselves go
 * through submitTask.
 */
package com.ximalaya.ting.android.upload;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.upload.callback.ProgressCallback;
import com.ximalaya.ting.android.upload.callback.UploadExecutable;
import com.ximalaya.ting.android.upload.callback.UploadListener;
import com.ximalaya.ting.android.upload.d.UploadConfig;
import com.ximalaya.ting.android.upload.e.NetworkChecker;
import com.ximalaya.ting.android.upload.model.IToUploadObject;
import com.ximalaya.ting.android.upload.model.UploadFileRecord;
import com.ximalaya.ting.android.upload.model.UploadItem;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 上传最外层管理器，上传任务在单线程池中依次执行
 */
public class UploadManager implements UploadListener{
    /**
     * Static, so getUploadConfig can reach the singleton without a Context being passed in; it
     * holds the application context set by the constructor.
     */
    public static Context context;
    private UploadThread dispatchThread;
    /**
     * The single worker thread serialises every task and every runnable from submitRunnable.
     */
    private final ExecutorService executor;
    private LinkedBlockingQueue<UploadTask> taskQueue;
    /**
     * Only ever read in the shown code, so the dispatch loop keeps going.
     */
    private boolean running = true;
    /**
     * Cleared on finish but not on error.
     */
    private IToUploadObject currentObject;
    /**
     * Stays null until the first addListener call; every dispatch method checks for that.
     */
    private CopyOnWriteArrayList<UploadListener> listeners;
    private static volatile UploadManager instance = null;
    private UploadConfig uploadConfig;

    /**
     * Starts the dispatch thread right away, so tasks enqueued straight after getInstance are
     * picked up.
     */
    private UploadManager(Context context ) {
        this.context = context.getApplicationContext();
        uploadConfig = new UploadConfig.Builder().build();
        executor = Executors.newSingleThreadExecutor();
        taskQueue = new LinkedBlockingQueue<UploadTask>();
        dispatchThread = new UploadThread();
        dispatchThread.setName("object_upload_thread");
        dispatchThread.start();
    }

    /**
     * 获取上传实例
     *
     * @param context     供给 sdk 使用的 {@link Context}，内部会调用
     *                    {@link Context#getApplicationContext()}，因此您可以直接传 {@code this}。
     * @return  UploadManager 实例
     */
    public static UploadManager getInstance(Context context ) {
        // Double-checked locking on the volatile field creates only one instance even when threads
        // race; the Context of later calls is ignored.
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Moves tasks from taskQueue to the executor; take blocks while the queue is empty.
     */
    private class UploadThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (running) {
                try {
                    // 从队列取出任务，交给单线程池按顺序执行
                    final UploadTask task = taskQueue.take();
                    executor.submit(task);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 不做任何处理的进度回调。
     */
    private ProgressCallback noopProgressListener = new ProgressCallback() {
        @Override
        public void progress(String key, long doneBytes, long allBytes) {

        }
    };
    /**
     * 从来不取消任务的取消信号
     */
    private IUpCancellationSignal cancellationSignal = new IUpCancellationSignal() {
        @Override
        public boolean isCancelled() {
            return false;
        }
    };
    /**
     * 重试前等待网络恢复：最多检查三次，每次间隔 500ms
     */
    private UploadExecutable retryDelayer = new UploadExecutable() {
        @Override
        public void execute() {
            // Up to three sleeps, at most about 1.5 s in all, and the network is checked after
            // each one.
            int retryCnt = 3;
            while (retryCnt > 0) {
                retryCnt--;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (NetworkChecker.isNetworkAvailable()) {
                    break;
                }
            }
        }
    };


    /**
     * 把上传进度分发给所有监听者
     */
    @Override
    public void onUploadProgress(IToUploadObject object, int percent) {
        // Called on whatever thread the task uses for progress; listeners are not moved to another
        // thread here.
        if(listeners != null && listeners.size() != 0){
            for (UploadListener li : listeners) {
                li.onUploadProgress(object,percent);
            }
        }
    }
    /**
     * 一个上传对象完成后分发给所有监听者
     */
    @Override
    public void onUploadFinish(IToUploadObject object) {
        // Resetting the uploaded-byte count before notifying lets a later upload of the same
        // object start its percentage at zero.
        currentObject = null;
        if (object != null) {
            object.resetHadUploadedSize();
        }
        if (listeners != null && listeners.size() != 0) {
            for (UploadListener li : listeners) {
                li.onUploadFinish(object);
            }
        }
    }

    /**
     * 一个上传对象出错后分发给所有监听者
     */
    @Override
    public void onUploadError(IToUploadObject object, int errorType, String errorMsg) {
        // Same reset as on finish, so a retried object does not count old bytes twice.
        if (object != null) {
            object.resetHadUploadedSize();
        }
        if(listeners != null && listeners.size() != 0){
            for (UploadListener li:listeners) {
                li.onUploadError(object,errorType,errorMsg);
            }
        }
    }


    /**
     * Returns the no-op callback that tasks report byte progress to.
     */
    public ProgressCallback getProgressListener() {
        return this.noopProgressListener;
    }

    public IUpCancellationSignal getCancellationSignal() {
        return this.cancellationSignal;
    }

    public UploadExecutable getRetryDelayer() {
        return this.retryDelayer;
    }

    /**
     * Expects getInstance to have run with a real Context first, since it reuses the stored static
     * context.
     */
    public static UploadConfig getUploadConfig() {
        return UploadManager.getInstance(context).uploadConfig;
    }

    //按上次使用的接口类型选择上传任务并入队
    public void enqueue(IToUploadObject uploadObject) {
        // 0 means no record was found; 2 forces the dub path.
        int uploadType = findLastApiType(uploadObject);
        UploadTask task;
        // With dub enabled and no record, the dub task is used; a recorded 2 picks it even when
        // dub is disabled, and any other nonzero value picks the base task.
        if ((uploadConfig != null && uploadConfig.dubEnabled && uploadType == 0) || uploadType == 2) {
            task = new DubUploadTask(uploadObject, this);
        } else {
            task = new UploadTask(uploadObject, this);
        }
        try {
            taskQueue.put(task);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private int findLastApiType(IToUploadObject uploadObject) {
        // Without a key generator or record store, no record can be looked up, so 0 is returned.
        if (uploadConfig.fileNameGenerator == null || uploadConfig.recordStore == null) {
            return 0;
        }
        for (UploadItem item : uploadObject.getUploadItems()) {
            // Null items and missing or deleted files are skipped, not treated as errors.
            if (item == null || TextUtils.isEmpty(item.getFilePath()) || !new File(item.getFilePath()).exists()) {
                continue;
            }
            File file = new File(item.getFilePath());
            String recordKey = uploadConfig.fileNameGenerator.generate(file.getAbsolutePath(), file);
            UploadFileRecord record = uploadConfig.recordStore.load(recordKey);
            // The first item, in list order, with a nonzero saved type decides the type for the
            // whole object.
            if (record != null && record.getLastUploadApiType() != 0) {
                return record.getLastUploadApiType();
            }
        }
        return 0;
    }

    //暴露给外面添加进去
    public void addListener(UploadListener listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        // Adding the same listener twice has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UploadListener listener) {
        if (listeners == null) {
            return;
        }
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Used by tasks that re-queue themselves after finishing a file; a null task is ignored.
     */
    void submitTask(UploadTask task) {
        if ( task != null ) {
            try {
                taskQueue.put(task);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs on the same single-thread executor, so the runnable waits behind any running task;
     * before the singleton exists, it is dropped.
     */
    static void submitRunnable(Runnable runnable) {
        Logger2.error("cf_test", "___submitRunnable___");
        if (instance != null && instance.executor != null) {
            instance.executor.execute(runnable);
        }
    }

}
