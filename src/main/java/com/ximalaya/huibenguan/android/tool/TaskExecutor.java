/*
 * Supplies a process-wide thread pool, created lazily and sized from the CPU count, plus a cached
 * pool. Both draw named non-daemon threads from one TaskThreadFactory.
 */
package com.ximalaya.huibenguan.android.tool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {


    private final static int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Clamps cpuCount - 1 to the range 2 to 4: eight cores give 4, and two cores give 2 because
     * min(1, 4) is raised to 2.
     */
    private final static int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    private final static int maxPoolSize = corePoolSize;


    private ThreadPoolExecutor threadPool;

    private ExecutorService cachedPool;


    private TaskExecutor() {
        ThreadFactory threadFactory = new TaskThreadFactory();
        LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();

        // rejected tasks run on a fresh cached pool instead of being dropped
        RejectedExecutionHandler rejectHandler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // Each rejected task gets a new cached pool. With the unbounded queue, rejection
                // happens only after threadPool is shut down.
                Executors.newCachedThreadPool().execute(r);
            }
        };

        // The unbounded queue means the pool never grows past corePoolSize, so extra tasks wait in
        // order. Idle threads, core ones included, exit after 5 seconds.
        threadPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 5, TimeUnit.SECONDS, taskQueue
                , threadFactory, rejectHandler);
        threadPool.allowCoreThreadTimeOut(true);

        cachedPool = Executors.newCachedThreadPool(threadFactory);
    }

    /**
     * The holder delays building the executor until the first getInstance call, and class
     * initialisation ensures that happens once across threads.
     */
    private static class InstanceHolder {
        private final static TaskExecutor instance = new TaskExecutor();
    }

    public static TaskExecutor getInstance() {
        return InstanceHolder.instance;
    }


    public ThreadPoolExecutor getExecutor() {
        return threadPool;
    }


    /**
     * poolNumber is shared by all factories, so each one gets its own prefix, giving names like
     * TaskDispatcherPool-1-Thread1. Threads are forced to non-daemon at normal priority, and a
     * stack size of 0 leaves that choice to the VM.
     */
    private static class TaskThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);

        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;


        TaskThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "TaskDispatcherPool-" + poolNumber.getAndIncrement() + "-Thread";
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }


}
