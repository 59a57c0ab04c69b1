/*
 * Holds process-wide access to the Application, a main-thread handler and one background worker
 * thread, and registers the shared lifecycle tracker on the application. init starts the worker
 * once, then stores the given application or, when it is null, one found through ActivityThread by
 * reflection. A later init with an application of a different class moves the tracker over and
 * empties its activity list. Debug mode is reset from the app's debuggable flag on every init, and
 * it decides whether a failed reflective lookup throws or returns null.
 */
package com.ximalaya.ting.android.xmas.xmutils.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.ximalaya.ting.android.xmas.xmutils.Logger2;

public class AppHelper {
    private static Application application;
    /**
     * Created when the class loads and bound to the main looper, so runOnUiThread can post from
     * any thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Handler workHandler;
    private static ActivityLifecycleTracker lifecycleTracker = new ActivityLifecycleTracker();
    private static boolean debugMode = false;

    private static void startWorkThread() {
        if (workHandler != null) {
            return;
        }
        // The thread must be started before getLooper is called; getLooper then waits until the
        // looper exists.
        HandlerThread handlerThread = new HandlerThread("xmutil_thread_in_xmhelper");
        handlerThread.setPriority(Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        workHandler = new Handler(handlerThread.getLooper());
    }

    public static void init(Application application) {
        startWorkThread();
        if (AppHelper.application == null) {
            if (application == null) {
                AppHelper.application = findApplicationReflectively();
            } else {
                AppHelper.application = application;
            }
            AppHelper.application.registerActivityLifecycleCallbacks(lifecycleTracker);
        }else {
            // A second init with null, or with an application of the same class, changes nothing.
            if (application != null && application.getClass() != AppHelper.application.getClass()) {
                AppHelper.application.unregisterActivityLifecycleCallbacks(lifecycleTracker);
                lifecycleTracker.activityStack.clear();

                AppHelper.application = application;
                AppHelper.application.registerActivityLifecycleCallbacks(lifecycleTracker);
            }
        }
        // Runs on every call, so it overrides any earlier setDebug value.
        setDebug(isDebuggable());
    }

    public static boolean isDebug() {
        return debugMode;
    }

    public static void setDebug(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebuggable() {
        boolean debuggable = false;
        try {
            Application app = findApplicationReflectively();
            ApplicationInfo info = app.getApplicationInfo();
            // A set FLAG_DEBUGGABLE bit means debuggable; any failure, including a null
            // application, leaves the result false.
            debuggable = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            // ignored.
        }
        return debuggable;
    }

    public static Application getApplication() {
        if (application != null) {
            return application;
        }

        // Fallback used when init was never called; init then registers the tracker on the found
        // application.
        Application app = findApplicationReflectively();
        init(app);
        return app;
    }

    @SuppressLint("PrivateApi")
    private static Application findApplicationReflectively() {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, hence the null receiver.
            Object currentActivityThread =  clazz.getMethod("currentActivityThread").invoke(null);
            Object app = clazz.getMethod("getApplication").invoke(currentActivityThread);

            // In debug mode, a null result throws inside the try; the catch logs it, and then the
            // check below throws again. Outside debug mode, the method returns null instead.
            if (app == null && isDebug()) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (Exception e) {
           Logger2.info("XmAppHelper", e.getMessage());
        }
        if (isDebug()) {
            throw new NullPointerException("u should init first");
        }

        //without reflectively, may cause NPE
        return null;
    }

    public static void runOnUiThread(Runnable runnable) {
        if (runnable == null) return;
        // When already on the main thread the runnable runs inline and finishes before this
        // returns; otherwise it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnWorkThread(Runnable runnable) {
        if (runnable == null) return;
        // Runnables are dropped until init has started the worker thread.
        if (workHandler != null) {
            workHandler.post(runnable);
        }
    }
}
