/*
 * Tracks views per page for exposure tracing and runs trace work on one background thread. Each
 * ViewTraceInfo is stored under its page key and under a key built from that page key and the
 * view's hash code. Once attached, its draw listener throttles itself with tryRecordDraw and posts
 * ExposureTracker.traceViewGroup through postIfValid. Delayed posts wait on a shared Timer, and
 * every submitted Future is kept weakly under its page key so cancelTasks can cancel it.
 * destroyPage cancels tasks, clears EventDedup and then releases infos. Pull-to-refresh lists get
 * a proxied pull listener.
 */
package com.ximalaya.ting.android.xmtrace;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnDrawListener;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.xmtrace.cache.EventDedup;
import com.ximalaya.ting.android.xmtrace.utils.TraceLogger;
import com.ximalaya.ting.android.xmtrace.utils.TraceUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class ViewTraceManager {

    /**
     * A single worker runs posted tasks one at a time in submission order, so trace tasks for all
     * pages queue behind one another.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "xmtrace_run_task");
        }
    });
    /**
     * Maps a page key to its weakly held futures; each list is read or changed only while holding
     * this map's monitor, which submitTracked and cancelTasks share.
     */
    private Map<String, List<WeakReference<Future>>> futuresByKey =  new ConcurrentHashMap();
    private Map<String, Map<String, ViewTraceManager.ViewTraceInfo>> viewInfosByPage = new ConcurrentHashMap();
    /**
     * One timer thread serves every delayed post; it only hands tasks to the executor, so the
     * trace work itself still runs on the executor thread.
     */
    private Timer timer = new Timer();




    public static ViewTraceManager getInstance() {
        return ManagerHolder.instance;
    }

    private ViewTraceManager() {
    }

    /**
     * No-op for unregistered views; the timestamp set here also restarts the click and draw
     * throttling windows, since they share the field.
     */
    public void recordTime(String pageKey, View view) {
        ViewTraceManager.ViewTraceInfo info = this.findViewInfo(pageKey, view);
        if(info == null) {
        } else {
            info.lastTriggerTime = System.currentTimeMillis();
        }
    }

    /**
     * Idle means triggerState is 0 and at least 500 ms have passed since lastTriggerTime; e.g.
     * last 1000, now 1400 gives 400 and false. An unregistered view is never idle.
     */
    public boolean isViewIdle(String pageKey, View view) {
        ViewTraceManager.ViewTraceInfo info = this.findViewInfo(pageKey, view);
        if (info == null) {
            return false;
        } else {
            long currentTime = System.currentTimeMillis();
            long delta = currentTime - info.lastTriggerTime;
            return info.triggerState == 0 && delta >= 500L;
        }
    }

    void postDelayed(final String pageKey, final Runnable task, long delay) {
        this.postTask(pageKey, task, delay);
    }

    void post(final String pageKey, final Runnable task) {
        this.postTask(pageKey, task, 0L);
    }

    /**
     * Returns false for an empty page key or a null task. True only means the task was accepted,
     * since delayed tasks are submitted later from the timer thread.
     */
    boolean postTask(final String pageKey, final Runnable task, long delay) {
        if(!TextUtils.isEmpty(pageKey) && task != null) {
            if(delay == 0L) {
                this.submitTracked(pageKey, task);
            } else {
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        ViewTraceManager.this.submitTracked(pageKey, task);
                    }
                };
                this.timer.schedule(timerTask, delay);
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean submitTracked(String pageKey, Runnable task) {
        // The future is recorded after submission, so a short task may already be done by the time
        // it is added.
        Future future = executor.submit(task);
        if (future != null) {
            List list;
            synchronized(this.futuresByKey) {
                 list = this.futuresByKey.get(pageKey);
                if(list == null) {
                    list = new LinkedList();
                    this.futuresByKey.put(pageKey, list);
                }
                list.add(new WeakReference(future));
                return true;
            }
        }
        return false;
    }

    private String buildViewKey(String pageKey, View view) {
        // Example: page "feed" and a view hashing to 42 give "feed#42". Two views with the same
        // hash code on one page share a key, and the later registration replaces the earlier one.
        return pageKey + "#" + view.hashCode();
    }


    void postIfValid(String pageKey, Runnable task) {
        if(!TextUtils.isEmpty(pageKey) && task != null) {
            this.postDelayed(pageKey, task, 0L);
        }
    }

    /**
     * cancel(true) may interrupt a running task, and references already cleared are skipped. The
     * page entry is then removed, so the next post for the page starts a new list.
     */
    void cancelTasks(String pageKey) {
        if(TextUtils.isEmpty(pageKey)) {
        } else {
            synchronized(this.futuresByKey) {
                 List list = this.futuresByKey.get(pageKey);
                 if (list != null && !list.isEmpty()) {
                     Iterator resetTask = list.iterator();

                     while (true) {
                         while (resetTask.hasNext()) {
                             WeakReference future = (WeakReference) resetTask.next();
                             if (future != null) {
                                 Future task = (Future) future.get();
                                 if (task != null && !task.isCancelled()) {
                                     task.cancel(true);
                                 }
                             }
                         }

                         list.clear();
                         break;
                     }
                 }

                this.futuresByKey.remove(pageKey);
            }
        }
    }


    Map<String, ViewTraceInfo> getViewInfos(String pageKey) {
        return TextUtils.isEmpty(pageKey) ? null : this.viewInfosByPage.get(pageKey);
    }

    /**
     * Returns null for an empty key, a null view, an unknown page (logged as an error) or a view
     * never registered on that page.
     */
    ViewTraceManager.ViewTraceInfo findViewInfo(String pageKey, View view) {
        if(!TextUtils.isEmpty(pageKey) && view != null) {
            String viewKey = this.buildViewKey(pageKey, view);
            Map map = this.viewInfosByPage.get(pageKey);
            if(map == null) {
                TraceLogger.logError("", "ScrollViewInfo has not register, pageKey : " + pageKey);
                return null;
            }
            if (map != null) {
                return (ViewTraceManager.ViewTraceInfo)map.get(viewKey);
            }
        }
        return null;
    }


    void registerViewInfo(ViewTraceManager.ViewTraceInfo viewInfo) {
        // Needs a non-null info with a non-empty page key and a view. The page map is created on
        // first use, and an info with the same view key is replaced.
        if (viewInfo != null && !TextUtils.isEmpty(viewInfo.pageKey) && viewInfo.view != null) {
            String viewKey = this.buildViewKey(viewInfo.pageKey, viewInfo.view);
            Map map = this.viewInfosByPage.get(viewInfo.pageKey);
            if(map == null) {
                map = new ConcurrentHashMap();
                this.viewInfosByPage.put(viewInfo.pageKey, map);
            }
            map.put(viewKey, viewInfo);
        }
    }



    /**
     * Each info is released, which detaches its draw listener and drops its view, before the
     * page's map is emptied and removed; an already empty page map is left in place.
     */
    void releasePage(String pageKey) {
        if(TextUtils.isEmpty(pageKey)) {
        } else {
            Map pageViewsMap = this.viewInfosByPage.get(pageKey);
            if(pageViewsMap != null && !pageViewsMap.isEmpty()) {
                Iterator iterator = pageViewsMap.entrySet().iterator();

                while(iterator.hasNext()) {
                    Entry entry = (Entry)iterator.next();
                    if((ViewTraceManager.ViewTraceInfo)entry.getValue() != null) {
                        ((ViewTraceManager.ViewTraceInfo)entry.getValue()).release();
                    }
                }

                pageViewsMap.clear();
                this.viewInfosByPage.remove(pageKey);
            }
        }
    }

    /**
     * Only detaches draw listeners; the infos stay registered, so triggerTrace can attach a fresh
     * listener later.
     */
    void pausePage(String pageKey) {
        if(TextUtils.isEmpty(pageKey)) {
        } else {
            Map pageViews = this.viewInfosByPage.get(pageKey);
            if(pageViews != null && !pageViews.isEmpty()) {
                Iterator iterator = pageViews.entrySet().iterator();

                while(iterator.hasNext()) {
                    Entry entry = (Entry)iterator.next();
                    if((ViewTraceManager.ViewTraceInfo)entry.getValue() != null) {
                        ((ViewTraceManager.ViewTraceInfo)entry.getValue()).detachDrawListener();
                    }
                }

            }
        }
    }


    void destroyPage(String pageKey) {
        if(TextUtils.isEmpty(pageKey)){
            return;
        }
        // Tasks are cancelled first, so queued trace work is cancelled before the page's views are
        // dropped.
        this.cancelTasks(pageKey);
        EventDedup.clearPage(pageKey);     //清理数据
        this.releasePage(pageKey);
    }

    /**
     * Stands in for the original pull listener: it inspects pull events, then forwards every call
     * to the original listener, or returns null when there was none.
     */
    private static class PullEventHandler implements InvocationHandler {
        private Object target;
        private ViewTraceManager.ViewTraceInfo info;

        private PullEventHandler(Object target, ViewTraceManager.ViewTraceInfo info) {
            this.info = info;
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            // Only calls whose method name occurs within "onPullEvent", with non-null arguments
            // and a non-null view, are inspected.
            if ("onPullEvent".contains(methodName) && null != args && info.view != null) {
                boolean pullReset = ViewTraceManager.isPullRefreshReset(info.view);
                // Once a pull from the start returns to reset, tracing is triggered with show type
                // "3", the page's dedup records are cleared, and the view is registered again with
                // UbtSourceManager.
                if (pullReset) {
                    ViewTraceManager.triggerTrace(this.info, "3");
                    EventDedup.clearPage(info.pageKey);
                    TraceHelper.registerView(info.pageKey, info.view);
                }
            }
            return this.target != null?method.invoke(this.target, args):null;
        }
    }

    /**
     * 特殊处理的列表下拉刷新
     */
    static void hookPullToRefresh(View view, ViewTraceManager.ViewTraceInfo info) {
        if (null == view) {
        } else {
            // Only views whose class name contains the pull-to-refresh library prefix are hooked.
            // The listener is looked up on the grandparent, which is reached through a FrameLayout
            // parent.
            String viewClass = view.getClass().getName();
            if (viewClass.contains("com.handmark.pulltorefresh.library.PullToRefresh")) {
                View parent = (View) view.getParent();
                if(parent instanceof FrameLayout) {
                    View parentView = (View) parent.getParent();
                    if (parentView != null) {
                        Field targetField = findListenerField(parentView);
                        if (null == targetField) {
                        } else {
                            try {
                                Class listenerType = targetField.getType();
                                Object target = targetField.get(parentView);
                                PullEventHandler proxyHandler = new PullEventHandler(target, info);
                                // The proxy implements only the field's declared type and replaces
                                // the field, so later listener calls go through PullEventHandler.
                                // Hooking the same view twice wraps the earlier proxy, and each
                                // event then passes through both handlers.
                                Object newValue = Proxy.newProxyInstance(parentView.getClass().getClassLoader(), new Class[]{listenerType}, proxyHandler);
                                targetField.set(parentView, newValue);
                            } catch (IllegalAccessException e) {
                                TraceUtils.logError(e);
                            } catch (Exception e) {
                                TraceUtils.logError(e);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing without a view, without a config, or when isCompressEnabled is false. Otherwise
     * it attaches a draw listener, but only for an active info, and attachDrawListener skips infos
     * that already have one.
     */
    static void triggerTrace(ViewTraceManager.ViewTraceInfo info, String showType) {
        if(info == null || info.view == null){
            return;
        }
        if(XMTraceApi.getInstance().getConfig() == null || !XMTraceApi.getInstance().getConfig().isCompressEnabled()){
            return;
        }
        if (info.active) {
            info.attachDrawListener(showType);
        }
    }

    /**
     * Walks from the runtime class up through its superclasses until one declares
     * mOnPullEventListener, which is made accessible; returns null when none does.
     */
    private static Field findListenerField(Object obj) {
        Class superClazz = obj.getClass();
        Field field = null;
        while (null != superClazz) {
            try {
                field = superClazz.getDeclaredField("mOnPullEventListener");
                field.setAccessible(true);
            } catch (Exception e) {
            } finally {
                if (field != null) {
                    break;
                } else {
                    superClazz = superClazz.getSuperclass();
                }
            }
        }
        return field;
    }

    /**
     * Same upward walk for any field name. Each class that lacks the field logs a
     * NoSuchFieldException before the search moves to its superclass, and null is returned when no
     * class declares it.
     */
    private static Field findFieldByName(Object obj, String fieldName) {
        Class superClazz = obj.getClass();
        Field field = null;
        while (null != superClazz) {
            try {
                try {
                    field = superClazz.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    if (null != field) {
                        break;
                    }
                    superClazz = superClazz.getSuperclass();
                } catch (NoSuchFieldException e) {
                    TraceUtils.logError(e);
                }
            } finally {
                if (field != null) {
                    break;
                } else {
                    superClazz = superClazz.getSuperclass();
                }
            }
        }
        return field;
    }

    /**
     * True only when the grandparent's mState reads "RESET" and its mCurrentMode reads
     * "PULL_FROM_START", compared through toString so enum constants match by name.
     */
    private static boolean isPullRefreshReset(View view) {
        if (null == view) {
            return false;
        } else {
            String viewClass = view.getClass().getName();
            if (viewClass.contains("com.handmark.pulltorefresh.library.PullToRefresh")) {
                View parent = (View) view.getParent();
                if(parent instanceof FrameLayout) {
                    View parentView = (View) parent.getParent();
                    if (null != parentView) {
                        boolean isResetState = fieldEquals(parentView, "mState", "RESET");
                        return isResetState && fieldEquals(parentView, "mCurrentMode", "PULL_FROM_START");
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * False when the field is missing, unreadable or null; otherwise its toString must equal
     * fieldValue exactly.
     */
    private static boolean fieldEquals(View obj, String fieldName, String fieldValue) {
        Field field = findFieldByName(obj, fieldName);
        if(field != null) {
            try {
                Object value = field.get(obj);
                return value != null && TextUtils.equals(value.toString(), fieldValue);
            } catch (IllegalAccessException e) {
                TraceUtils.logError(e);
            }
        }
        return false;
    }

    private static class ManagerHolder {
        public static ViewTraceManager instance = new ViewTraceManager();
    }

    /**
     * Per-view trace state. active gates both attaching and detaching the draw listener, and
     * triggered limits trigger(false) to one run. lastTriggerTime is shared by recordTime,
     * tryRecordClick and tryRecordDraw, so any of them restarts the others' throttling window.
     * isViewIdle treats only triggerState 0 as idle.
     */
    static class ViewTraceInfo {
        View view;
        String pageKey;
        String eventKey;
        String sourceKey;
        OnDrawListener drawListener;
        ViewTreeObserver treeObserver;
        boolean active = false;
        boolean triggered = false;
        String extraData;
        long lastTriggerTime;
        int triggerState;


        public ViewTraceInfo(View view, String pageKey, String eventKey, String sourceKey, String extraData) {
            this.view = view;
            this.pageKey = pageKey;
            this.eventKey = eventKey;
            this.sourceKey = sourceKey;
            this.extraData = extraData;
        }

        /**
         * Copies the page key, event key and extra data from the template; the view and source key
         * are new, and flags, times and listener start at their defaults.
         */
        public ViewTraceInfo(ViewTraceInfo viewInfo, View view, String sourceKey) {
            this.view = view;
            this.pageKey = viewInfo.pageKey;
            this.eventKey = viewInfo.eventKey;
            this.sourceKey = sourceKey;
            this.extraData = viewInfo.extraData;
        }

        /**
         * Allows one click per 500 ms. E.g. with a last time of 10,000, a call at 10,300 returns
         * false and keeps the old time, while a call at 10,600 returns true and stores it. A zero
         * time always passes.
         */
        public boolean tryRecordClick(){
            long currentTime = System.currentTimeMillis();
            if (this.lastTriggerTime > 0L && currentTime - this.lastTriggerTime < 500L) {
                return false;
            } else {
                this.lastTriggerTime = currentTime;
                return true;
            }
        }


        void release() {
            this.detachDrawListener();
            this.treeObserver = null;
            this.view = null;
        }

        public boolean tryRecordDraw() {
            long currentTime = System.currentTimeMillis();
            // The window is the config's batch size, or 500 ms without a config, raised to at
            // least 400; e.g. a batch size of 100 gives 400, and 1000 gives 1000.
            long noRepeatTime = XMTraceApi.getInstance().getConfig() != null
                    ?XMTraceApi.getInstance().getConfig().getBatchSize():500L;
            if(noRepeatTime < 400L) {
                noRepeatTime = 400L;
            }
            if (this.lastTriggerTime > 0L && currentTime - this.lastTriggerTime < noRepeatTime) {
                return false;
            } else {
                this.lastTriggerTime = currentTime;
                return true;
            }
        }

        void triggerDelayed() {
            this.trigger(false);
        }

        /**
         * Skipped when a config exists and auto tracking is off. trigger(true) can repeat, while
         * trigger(false) runs only until triggered is set. The view must be a ViewGroup, or the
         * cast throws.
         */
        void trigger(boolean showState) {
            if(XMTraceApi.getInstance().getConfig() != null
                    && !XMTraceApi.getInstance().getConfig().isAutoTrack()){
                return;
            }
            if(!showState && this.triggered){
                return;
            }
            this.triggered = true;
            final ViewGroup scrollView = (ViewGroup)this.view;
            final WeakReference<ViewGroup> contentView = new WeakReference(scrollView);

            ViewTraceManager.getInstance().postIfValid(this.pageKey, new Runnable() {
                @Override
                public void run() {
                    ExposureTracker.traceViewGroup(ViewTraceInfo.this, contentView, "1");
                }
            });
        }


        /**
         * Installs at most one listener; nothing happens with a null view or when a listener
         * already exists. The observer is kept for detaching. If that observer is not alive, the
         * listener is stored but not added, which blocks later attaches until detachDrawListener
         * clears it.
         */
        void attachDrawListener(final String showType) {
            if(view != null && drawListener == null) {
                this.drawListener = new OnDrawListener() {
                    @Override
                    public void onDraw() {
                        if (ViewTraceInfo.this.tryRecordDraw() && ViewTraceInfo.this.view != null) {
                            final ViewGroup scrollView = (ViewGroup)ViewTraceInfo.this.view;
                            final WeakReference<ViewGroup> contentView = new WeakReference(scrollView);
                            ViewTraceManager.getInstance().postIfValid(ViewTraceInfo.this.pageKey, new Runnable() {
                                @Override
                                public void run() {
                                    ExposureTracker.traceViewGroup(ViewTraceInfo.this, contentView, showType);
                                }
                            });
                        }

                    }
                };
                this.treeObserver = view.getViewTreeObserver();
                if(this.treeObserver.isAlive()) {
                    this.treeObserver.addOnDrawListener(this.drawListener);
                }
            }

        }


        /**
         * For an inactive info, everything, including drawListener, is left untouched. A stored
         * observer that is no longer alive is replaced by the view's current one, because only a
         * live observer can remove the listener.
         */
        synchronized void detachDrawListener() {
            if (!this.active) {
                return;
            }

            if (view != null && this.treeObserver != null && this.drawListener != null) {
                if (!this.treeObserver.isAlive()) {
                    this.treeObserver = view.getViewTreeObserver();
                }

                if (this.treeObserver.isAlive()) {
                    this.treeObserver.removeOnDrawListener(this.drawListener);
                }
            }

            this.drawListener = null;
        }

    }
}
