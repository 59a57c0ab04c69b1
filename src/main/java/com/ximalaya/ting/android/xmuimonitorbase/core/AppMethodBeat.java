/*
 * Times instrumented methods on the main thread, reports slow ones with a stack trace, and tells
 * registered listeners about activity focus and creation. Probes call i on entry and o on exit
 * with a method id. i stores a start from a coarse clock that a handler thread advances every 20
 * ms, and o subtracts it. The first i call starts that thread, TraceManager and a lifecycle
 * callback; the callback's foreground and background dispatches bracket each cycle with a reserved
 * id that re-arms detection. A status guarded by statusLock gates all this, and two 15 s timers
 * expire or release the probe.
 */
package com.ximalaya.ting.android.xmuimonitorbase.core;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.xmuimonitorbase.trace.TraceManager;
import com.ximalaya.ting.android.xmuimonitorbase.listener.ActivityListener;
import com.ximalaya.ting.android.xmuimonitorbase.util.HandlerThreadFactory;
import com.ximalaya.ting.android.xmuimonitorbase.util.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppMethodBeat {
    // 单例
    private static final AppMethodBeat instance = new AppMethodBeat();

    /**
     * Integer.MAX_VALUE means i has not started the probe yet. The numeric order carries the
     * rules: i and o ignore calls at or below STOPPED (-1), which also covers EXPIRED_START (-2)
     * and RELEASED (-3). onStart accepts only EXPIRED_START, STOPPED or READY.
     */
    private static volatile int status = Integer.MAX_VALUE;

    // 状态锁
    private static final Object statusLock = new Object();

    // 方法进入时间
    private static final Map<Integer, Long> methodStartTimes = new HashMap<>();

    // 是否在递归中
    private static boolean recursing = false;

    // 当前时间
    private static volatile long currentTime = SystemClock.uptimeMillis();

    public static long pendingTime = 0;
    public static long lastTimestamp = 0;

    /**
     * Allows one stack capture per dispatch cycle; o clears it on the first report, and the
     * dispatch id's exit sets it again.
     */
    private static boolean evilDetectionArmed = true;

    /**
     * Allows the first method over 200 ms in a dispatch cycle to be remembered as the child
     * candidate.
     */
    private static boolean costDetectionArmed = true;

    /**
     * Id of that remembered method; -1 after a dispatch reset means none yet.
     */
    private static int pendingMethodId= 0;

    private static long pendingStartTime = 0L;

    /**
     * Captured once at class load, so after realExecute currentTime is relative: 5000 means 5 s
     * after load. Until then currentTime still holds the raw uptime it was seeded with.
     */
    private static final long timeBase = currentTime;

    /**
     * Slow-method reports kept while no listener is set. onStart replays them, and they are
     * cleared by onStop or once the list holds more than 10.
     */
    private static final List<EvilMethodData> pendingEvilData = new CopyOnWriteArrayList<>();

    /**
     * Lets i and o act only on main-thread calls, where methodStartTimes is touched without
     * locking.
     */
    private static final Thread mainThread = Looper.getMainLooper().getThread();

    private static final HandlerThread updateThread = HandlerThreadFactory.newHandlerThread("evil_method_time_update_thread");

    private static final Handler updateHandler;

    static {
        // If i has not started the probe within 15 s of class load, status is still MAX_VALUE and
        // the probe becomes RELEASED, where i, o and onStart all reject it for good. The task runs
        // after class initialization has finished, so lifecycleCallback and updateHandler are
        // already set.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (statusLock) {
                    if (status == Integer.MAX_VALUE) {
                        Logger.info("AppMethodBeat", "[realRelease] effect ");
                        updateHandler.removeCallbacksAndMessages(null);
                        ActivityLifecycleMonitor.unregister(lifecycleCallback);
                        updateThread.quit();
                        status = STATUS_RELEASED;
                    } else {
                        Logger.info("AppMethodBeat", "[realRelease] not effect, status : " + status);
                    }
                }
            }
        }, 15000);
        // The handler uses the dedicated thread's looper, so updateRunnable's endless loop never
        // occupies the main thread.
        updateHandler = new Handler(updateThread.getLooper());
    }

    /**
     * Name of the activity that last gained focus, or "default" after it lost focus.
     */
    private static String focusedActivityName = "default";
    private static final HashSet<ActivityListener> activityListeners = new HashSet();

    public static AppMethodBeat getInstance() {
        return instance;
    }

    public void onStart() {
        Logger.info("AppMethodBeat", "onStart ");
        synchronized (statusLock) {
            // Notifying pauseLock wakes updateRunnable if it was waiting because status was at or
            // below STOPPED.
            if (status < STATUS_STARTED && status >= STATUS_EXPIRED_START) {
                Logger.info("AppMethodBeat", "onStart success");
                status = STATUS_STARTED;
                synchronized (pauseLock) {
                    pauseLock.notify();
                }

                // Buffered reports are replayed here but stay in the list until onStop clears it.
                if(pendingEvilData.size() > 0 && evilMethodListener != null){
                    for (EvilMethodData evilMethodData : pendingEvilData) {
                        evilMethodListener.onEvilMethod(evilMethodData.stack,evilMethodData.methodId,evilMethodData.costTime,evilMethodData.childMethodId);
                    }
                }
            } else {
                Logger.warn("AppMethodBeat", "[onStart] current status:%s", status);
            }
        }
    }

    public void onStop() {
        Logger.info("AppMethodBeat", "onStop ");
        synchronized (statusLock) {
            // Only STARTED can stop. After this i and o return at once, and the clock thread waits
            // on its next pass.
            if (status == STATUS_STARTED) {
                Logger.info("AppMethodBeat", "onStop success");
                status = STATUS_STOPPED;

                pendingEvilData.clear();
            } else {
                Logger.warn("AppMethodBeat", "[onStop] current status:%s", status);
            }
        }
    }

    /**
     * 【采集线】
     * 更新当前执行栈的时间变量的线程
     */
    private static final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Waits while paused or at or below STOPPED, and onForeground or onStart notifies
                // pauseLock. Otherwise it ticks currentTime every 20 ms, so durations are accurate
                // to about 20 ms.
                while (true) {
                    if (paused || status <= STATUS_STOPPED) {
                        synchronized (pauseLock) {
                            if (paused || status <= STATUS_STOPPED) {
                                pauseLock.wait();
                            }
                        }
                    } else {
                        currentTime = SystemClock.uptimeMillis() - timeBase;
                        SystemClock.sleep(20);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop, after which currentTime stops advancing.
                Logger.error("AppMethodBeat", "" + e.toString());
            }
        }
    };

    /**
     * Runs once, from the first i call while statusLock is held; i sets READY only after this
     * returns.
     */
    private static void realExecute() {
        Logger.info("AppMethodBeat", "[realExecute] timestamp:%s",System.currentTimeMillis());
        // Seeds the relative clock at once, so entries recorded before the runnable's first tick
        // are not stored as raw uptime.
        currentTime = SystemClock.uptimeMillis() - timeBase;
        try {
            // Removing queued callbacks first keeps a single updateRunnable scheduled.
            updateHandler.removeCallbacksAndMessages(null);
            updateHandler.postDelayed(updateRunnable, 20);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (statusLock) {
                        // If onStart has not moved status past READY within 15 s, status becomes
                        // EXPIRED_START, and i and o ignore calls until onStart runs.
                        if (status == Integer.MAX_VALUE || status == STATUS_READY) {
                            Logger.info("AppMethodBeat", "[startExpired] status:%s", status);
                            status = STATUS_EXPIRED_START;
                        } else {
                            Logger.info("AppMethodBeat", "[startSuccess] status:%s", status);
                        }
                    }
                }
            }, 15000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TraceManager.start();
        ActivityLifecycleMonitor.register(lifecycleCallback);
    }

    private static final Object pauseLock = new Object();

    /**
     * Set while the app is in the background; the clock thread waits while it is true.
     */
    private static boolean paused = false;


    private static void onForeground() {
        // Refreshed here because the runnable may have been waiting and left a stale value.
        currentTime = SystemClock.uptimeMillis() - timeBase;
        paused = false;
        synchronized (pauseLock) {
            pauseLock.notify();
        }
        // i with the dispatch id stores no start time; it only marks the start of a cycle.
        i(METHOD_ID_DISPATCH);
    }

    private static void onBackground() {
        paused = true;
        // Exiting the dispatch id clears all start times and re-arms both detections.
        o(METHOD_ID_DISPATCH);
    }

    private static final ActivityLifecycleMonitor.ActivityLifecycleCallback lifecycleCallback = new ActivityLifecycleMonitor.ActivityLifecycleCallback() {
        @Override
        public boolean isValid() {
            // Callbacks are handled while status is READY, STARTED or still MAX_VALUE.
            return status >= STATUS_READY;
        }

        @Override
        public void dispatchStart() {
            super.dispatchStart();
            onForeground();
        }

        @Override
        public void dispatchEnd() {
            super.dispatchEnd();
            onBackground();
        }
    };

    /**
     * 方法进入监听点
     *
     * @param methodId
     */
    public static void i(final int methodId) {

        if (status <= STATUS_STOPPED) {
            return;
        }

        // METHOD_ID_DISPATCH is (1 << 20) - 2 = 1048574, just below METHOD_ID_MAX at 1048575, so
        // it passes this check while larger ids are dropped.
        if (methodId >= AppMethodBeat.METHOD_ID_MAX) {
            return;
        }

        // Double-checked under statusLock, so only one thread runs realExecute.
        if (status == Integer.MAX_VALUE) {
            synchronized (statusLock) {
                if (status == Integer.MAX_VALUE) {
                    realExecute();
                    status = STATUS_READY;
                }
            }
        }

        if (Thread.currentThread().getId() == mainThread.getId()) {
            // The flag is set only around the map write, so an i call arriving during that write
            // is logged and skipped rather than stored.
            if (recursing) {
                Log.e("AppMethodBeat", "ERROR!!! AppMethodBeat.i Recursive calls!!!");
                return;
            }
            recursing = true;
            // 不记录分发方法 ID 的进入时间
            if (methodId != METHOD_ID_DISPATCH) {
                methodStartTimes.put(methodId, currentTime);
            }
            recursing = false;
        }
    }

    /**
     * 方法退出监听点
     *
     * @param methodId
     */
    public static void o(final int methodId) {
        if (status <= STATUS_STOPPED) {
            return;
        }

        if (methodId >= AppMethodBeat.METHOD_ID_MAX) {
            return;
        }

        if (Thread.currentThread().getId() == mainThread.getId()) {
            Long startTime = methodStartTimes.get(methodId);
            // A missing entry or a start of exactly 0 means no timing is taken.
            if (startTime != null && startTime != 0) {
                // For example, a start of 1200 and a clock of 1900 give 700 ms. That passes the
                // 200 ms mark and falls in the 500 to 3000 ms report range.
                long costTime = currentTime - startTime;

                // 耗时超过 200ms
                if (methodId != METHOD_ID_DISPATCH && costTime > 200 && costDetectionArmed) {
                    // 关闭耗时代码检测
                    costDetectionArmed = false;
                    // The start is saved so that a later slow method can check whether this one
                    // began inside it.
                    pendingMethodId = methodId;
                    pendingStartTime = startTime;
                }

                // 耗时中等 block
                if (methodId != METHOD_ID_DISPATCH && evilDetectionArmed && costTime > 500 && costTime < 3000) {
                    // 关闭耗时代码阻塞检测
                    evilDetectionArmed = false;
                    // 获取堆栈
                    StackTraceElement[] stackTrace = Looper.getMainLooper().getThread().getStackTrace();
                    // Frames from the stack capture itself and from o are left out, so the trace
                    // begins at the instrumented code.
                    StringBuilder stackMessageBuilder = new StringBuilder();
                    for (StackTraceElement element : stackTrace) {
                        String stackStr = element.toString();
                        if(!TextUtils.isEmpty(stackStr) && !stackStr.contains("dalvik.system.VMStack.getThreadStackTrace") && !stackStr.contains("java.lang.Thread.getStackTrace") && !stackStr.contains("xmuimonitorbase.core.AppMethodBeat.o")){
                            stackMessageBuilder.append(stackStr);
                            stackMessageBuilder.append("\n");
                        }
                    }

                    // 先记录的超过 200ms 的方法若不早于本方法开始，作为子方法 ID
                    long childMethodId;
                    // The pending method counts as a child only if it is another method that
                    // started at or after this method's start. A value of -1 means there has been none since the last
                    // reset. Before the first reset the pending start is 0, which is below any
                    // accepted start, so the child is 0.
                    if(pendingMethodId == -1 || pendingMethodId == methodId || pendingStartTime < startTime){
                        childMethodId = 0;
                    }else {
                        childMethodId = pendingMethodId;
                    }
                    // With a listener the report goes out now; otherwise it is queued until
                    // onStart replays it.
                    if (evilMethodListener != null) {
                        Logger.info("AppMethodBeat", "evil method " + stackMessageBuilder.toString());
                        evilMethodListener.onEvilMethod(stackMessageBuilder.toString(), methodId, costTime,childMethodId);
                    }else{
                        EvilMethodData evilMethodData = new EvilMethodData();
                        evilMethodData.stack = stackMessageBuilder.toString();
                        evilMethodData.costTime = costTime;
                        evilMethodData.methodId = methodId;
                        evilMethodData.childMethodId = childMethodId;
                        // The list is emptied once it holds more than 10 reports, so at most 11
                        // are kept.
                        if(pendingEvilData.size() > 10){
                            pendingEvilData.clear();
                        }
                        pendingEvilData.add(evilMethodData);
                    }

                }
            }

            // 打开检测
            if (methodId == METHOD_ID_DISPATCH) {
                // Exiting the dispatch id ends a cycle: this cycle's start times are dropped, and
                // the next cycle can report and remember again.
                evilDetectionArmed = true;
                methodStartTimes.clear();
                costDetectionArmed = true;
                pendingMethodId = -1;
                pendingStartTime = -1;
            }
        }
    }

    /**
     * 耗时代码阻塞监听接口
     */
    public interface EvilMethodListener {
        /**
         * childMethodId is 0 unless a different method over 200 ms began at or after the reported
         * method's start in the same cycle.
         */
        void onEvilMethod(String stack, int methodId, long costTime,long childMethodId);
    }

    /**
     * Holds one report's arguments until onStart can pass them to onEvilMethod.
     */
    static class EvilMethodData{
        public String stack;
        public int methodId;
        public long costTime;
        public long childMethodId;
    }

    /**
     * 耗时代码检测结果监听
     */
    public static EvilMethodListener evilMethodListener;

    /**
     * 消息分发使用的保留方法 ID
     */
    private static final int METHOD_ID_DISPATCH = (1 << 20) - 2;

    /**
     * 方法 ID 上限，不小于该值的 ID 不统计
     */
    private static final int METHOD_ID_MAX = (1 << 20) - 1;

    /**
     * 未启动即被释放
     */
    private static final int STATUS_RELEASED = -3;

    /**
     * 启动超时
     */
    private static final int STATUS_EXPIRED_START = -2;

    /**
     * 已停止
     */
    private static final int STATUS_STOPPED = -1;

    /**
     * 已初始化
     */
    private static final int STATUS_READY = 1;

    /**
     * 已启动
     */
    private static final int STATUS_STARTED = 2;

    /**
     * Listeners hear every focus change, whether gained or lost, under the listener set's lock.
     */
    public static void at(Activity activity, boolean hasFocus) {
        String activityName = activity.getClass().getName();
        if (activityListeners != null) {
            synchronized(activityListeners) {
                Iterator iterator = AppMethodBeat.activityListeners.iterator();
                while(iterator.hasNext()){
                    ActivityListener listener = (ActivityListener) iterator.next();
                    if (null != listener) {
                        listener.onActivityFocusChanged(activityName, hasFocus);
                    }
                }
            }
        }

        // Losing focus resets the name only if that activity held it: after A and then B gain
        // focus, A losing focus keeps B.
        if (hasFocus) {
            focusedActivityName = activityName;
        } else if (focusedActivityName.equals(activityName)) {
            focusedActivityName = "default";
        }

        Logger.info("AppMethodBeat", "[at] Activity[%s] has %s focus!", activityName, hasFocus ? "attach" : "detach");
    }

    /**
     * Each registered listener gets onActivityCreated with the activity's class name, under the
     * listener set's lock.
     */
    public static void create(Activity activity) {
        String activityName = activity.getClass().getName();
        Logger.info("AppMethodBeat", "[create] Activity[%s] has created!", activityName);
        synchronized(activityListeners){
            Iterator iterator = AppMethodBeat.activityListeners.iterator();
            while(iterator.hasNext()){
                ActivityListener listener = (ActivityListener) iterator.next();
                listener.onActivityCreated(activityName);
            }
        }
    }

    public static String getFocusedActivity() {
        return focusedActivityName;
    }

    /**
     * Listeners go into a HashSet, so adding the same listener twice keeps one entry.
     */
    public void addListener(ActivityListener listener) {
        synchronized(activityListeners){
            activityListeners.add(listener);
        }
    }

}
