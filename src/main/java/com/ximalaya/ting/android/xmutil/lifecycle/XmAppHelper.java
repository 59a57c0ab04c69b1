/*
 * Static holder for the Application, a main-thread Handler, a lazily started background
 * HandlerThread and one shared ActivityTracker. init registers the tracker on the Application.
 * getApp and px2dp fall back to finding the Application through ActivityThread reflection and
 * calling init, and throw NullPointerException if none is found. The runOn helpers post work to
 * the main or background looper.
 */
package com.ximalaya.ting.android.xmutil.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.ximalaya.ting.android.xmutil.Logger2;

public class XmAppHelper {

    private static Application application;
    private static Handler mainHandler;
    private static Handler backgroundHandler;

    /**
     * Created once in the static block, so listeners added before init are kept and start getting
     * callbacks once the tracker is registered.
     */
    private static ActivityTracker activityTracker;
    //工具栈APP的屏幕像素密度缩放比例
    private static float density = 0f;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
        activityTracker = new ActivityTracker();
    }

    /**
     * Only the first call creates and starts the thread at max priority; later calls return at
     * once.
     */
    private static void initBackgroundHandler() {
        if (backgroundHandler != null) {
            return;
        }
        HandlerThread handlerThread = new HandlerThread("xmutil_thread_in_xmhelper");
        handlerThread.setPriority(Thread.MAX_PRIORITY);
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
    }

    public static void init(Application app) {
        initBackgroundHandler();
        // On the first call a null app is replaced by the reflected one; later calls re-register
        // only for a non-null app of a different class, clearing the tracker's list but keeping
        // its counters and listeners.
        if (application == null) {
            application = app == null ? getApplicationByReflection() : app;
            application.registerActivityLifecycleCallbacks(activityTracker);
        } else if (app != null && app.getClass() != application.getClass()) {
            application.unregisterActivityLifecycleCallbacks(activityTracker);
            activityTracker.activityStack.clear();
            application = app;
            app.registerActivityLifecycleCallbacks(activityTracker);
        }
    }

    public static int px2dp(int px) {
        // Density is read once and cached, 0 meaning not yet read; example: density 2.75 and px
        // 100 give 36.36, which truncates to 36.
        if (density <= 0) {
            density = getApp().getResources().getDisplayMetrics().density;
        }
        return (int) (px / density);
    }

    /**
     * 返回Application，未初始化时通过反射获取并初始化
     */
    public static Application getApp() {
        if (application != null) {
            return application;
        }
        // getApplicationByReflection throws rather than returning null, so init here always
        // receives a non-null app.
        Application app = getApplicationByReflection();
        init(app);
        return app;
    }

    /**
     * 返回栈顶可用的activity，可能为null
     */
    public static Activity getTopActivity() {
        return activityTracker.getTopActivity();
    }

    /**
     * A null result and any reflection exception both end in NullPointerException; the exception
     * message is logged first.
     */
    private static Application getApplicationByReflection() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object at = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(at);
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (Exception e) {
            Logger2.info("XmAppHelper", e.getMessage());
        }
        throw new NullPointerException("u should init first");
    }

    public static void addAppStateListener(AppStateListener listener) {
        if (listener != null) {
            getActivityTracker().addListener(listener);
        }
    }

    static ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    public static void runOnUiThread(Runnable runnable) {
        if (runnable != null) {
            // Runs synchronously when already on the main thread, otherwise queues it.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                mainHandler.post(runnable);
            }
        }
    }

    /**
     * 在主线程执行runnable, 主线程会在 timeMillis 后执行
     * @param runnable           任务
     * @param timeMillis    delay
     * @see android.os.Handler#postDelayed(Runnable, long)
     */
    public static void runOnUiThreadDelayed(Runnable runnable, long timeMillis) {
        if (runnable != null) {
            mainHandler.postDelayed(runnable, timeMillis);
        }
    }


    /**
     * 请尽量避免在后台线程长时间耗时或阻塞，无尽循环的串行异步任务
     */
    public static void runOnBackgroundThread(Runnable runnable){
        // The task is dropped silently until init has created the background handler.
        if (runnable != null && backgroundHandler != null) {
            backgroundHandler.post(runnable);
        }
    }

}
