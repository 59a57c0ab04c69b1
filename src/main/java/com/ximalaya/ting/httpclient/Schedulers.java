/*
 * Provides two shared TaskScheduler singletons for handler deliveries: one runs tasks on a
 * growing, self-shrinking thread pool, the other on the Android main thread. Both lock on the
 * request's tag while scheduling, the same lock RequestTask takes when it runs, and both skip
 * requests that are already cancelled.
 */
package com.ximalaya.ting.httpclient;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Schedulers {
  public static TaskScheduler mainScheduler() {
    return MainThreadHolder.INSTANCE;
  }
  public static TaskScheduler backgroundScheduler() {
    return BackgroundHolder.INSTANCE;
  }

  // 在后台运行
  private static class BackgroundHolder {
    static final TaskScheduler INSTANCE = new TaskScheduler() {
      // Zero core threads with a SynchronousQueue: each submit goes to an idle thread or starts a
      // new one, and idle threads exit after 10 seconds.
      ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
          10L, TimeUnit.SECONDS,
          new SynchronousQueue<Runnable>());
      // Futures grouped by tag for cancelFutures; weak keys let a tag's entry go once the tag is
      // no longer referenced.
      WeakHashMap<Object, ArrayList<Future>> futures = new WeakHashMap<>();
      // The future of each scheduled task, so that a single task can be cancelled on its own.
      WeakHashMap<RequestTask, Future> taskFutures = new WeakHashMap<>();

      @Override public void schedule(RequestTask task) {
        synchronized (task.request.tag) {
          if (task.request.isCancelled()) return;
          Future future = executor.submit(task);
          ArrayList<Future> list = futures.get(task.request.tag);
          if (list == null) {
            list = new ArrayList<>();
            futures.put(task.request.tag, list);
          }
          list.add(future);
          taskFutures.put(task, future);
        }
      }

      // Interrupts every future recorded for the tag, then drops its list.
      public void cancelFutures(Object tag) {
        synchronized (tag) {
          ArrayList<Future> list = futures.get(tag);
          if (list != null) {
            for (Future future : list) {
              future.cancel(true);
            }
          }
          futures.remove(tag);
        }
      }

      // Removes the task's future from both maps and interrupts it; a task with no recorded future
      // is ignored.
      @Override public void cancel(RequestTask task) {
        synchronized (task.request.tag) {
          Future future = taskFutures.remove(task);
          if (future != null) {
            future.cancel(true);
            ArrayList<Future> list = futures.get(task.request.tag);
            if (list != null) list.remove(future);
          }
        }
      }
    };
  }

  // 在主线程运行
  private static class MainThreadHolder {
    static final TaskScheduler INSTANCE = new TaskScheduler() {
      Handler handler = new Handler(Looper.getMainLooper());

      @Override public void schedule(final RequestTask task) {
        synchronized (task.request.tag) {
          if (task.request.isCancelled()) return;
          // On the main thread the task runs immediately, still inside the tag lock held here;
          // otherwise it is posted, with the tag as the message obj.
          if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
          } else {
            Message message = Message.obtain(handler, task);
            message.obj = task.request.tag;
            handler.sendMessage(message);
          }
        }
      }

      // removeCallbacks only drops posted tasks that have not run yet; a task already run inline
      // is unaffected.
      @Override public void cancel(RequestTask task) {
        synchronized (task.request.tag) {
          handler.removeCallbacks(task);
        }
      }
    };
  }
}
