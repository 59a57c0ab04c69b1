/*
 * Around advice for layout inflation. aroundInflate runs the intercepted inflate and then, if the
 * result is a View and the first argument is an Integer layout id, tags the view with that id. It
 * also reports the view, the id and the elapsed milliseconds to ViewInflateNotifier. The single
 * instance is built in the static initializer; a failure there is stored and later raised by
 * getInstance as NoAspectBoundException.
 */
package com.ximalaya.aspect;

import android.os.SystemClock;
import android.view.View;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;

/**
 * @说明：xml view 初始化切面实现类
 */
public class LayoutInflaterAgent {

    public static LayoutInflaterAgent getInstance() {
        // instance is null only if the static initializer failed, and initFailureCause then holds
        // the reason.
        if (null == instance) {
            throw new NoAspectBoundException("com.ximalaya.commonaspectj.LayoutInflaterAgent",
                initFailureCause);
        }
        return instance;
    }

    /**
     * The accessor that woven code calls; the same instance as {@link #getInstance()}.
     */
    public static LayoutInflaterAgent aspectOf() {
        return getInstance();
    }

    public static LayoutInflaterAgent instance = null;

    private static Throwable initFailureCause = null;

    private static void initInstance() {
        instance = new LayoutInflaterAgent();
    }

    static {
        try {
            initInstance();
        } catch (Throwable throwable) {
            initFailureCause = throwable;
        }

    }

    String agentName = "LayoutInflaterAgent";

    public Object aroundInflate(ProceedingJoinPoint joinPoint) throws Throwable {

        try {
            // The time is read before proceed, so cost covers the whole inflate.
            long time = SystemClock.uptimeMillis();

            Object ret = joinPoint.proceed(joinPoint.getArgs());
            View view = null;
            if (ret instanceof View) { // 如果view继承View，就转成view
                view = (View) ret;
            }

            //获取布局文件资源id
            int layoutResId = 0;
            if (ret instanceof View) {
                if (joinPoint.getArgs() != null && joinPoint.getArgs().length > 0) {
                    if (joinPoint.getArgs()[0] instanceof Integer) {
                        layoutResId = (Integer) joinPoint.getArgs()[0];
                    }
                }
            }
            // layoutResId stays 0 when no Integer first argument was found, and then neither the
            // tag nor the listeners are touched.
            if (view != null && layoutResId != 0) { // 保存到view的tag中
                view.setTag(InflateKeys.TagKeys.common_key_mark_inflate_layout_name, layoutResId);
                //加载view的耗时
                long cost = SystemClock.uptimeMillis() - time;
                ViewInflateNotifier.notifyInflated(view, layoutResId, cost);
            }
            return ret;
        } catch (Exception e) {
            // The exception is printed and rethrown, so callers see the same failure they would
            // without the advice.
            e.printStackTrace();
            throw e;
        }
    }
}
