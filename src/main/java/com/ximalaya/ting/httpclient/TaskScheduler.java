/*
 * Runs RequestTasks on some thread and cancels a pending one.
 */
package com.ximalaya.ting.httpclient;

public interface TaskScheduler<T extends RequestTask> {
  void schedule(T task);
  void cancel(RequestTask task);
}
