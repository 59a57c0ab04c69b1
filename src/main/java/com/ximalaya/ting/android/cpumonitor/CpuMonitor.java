/*
 * Thread CPU time is read at entry and at exit, and the difference is logged as debug output under
 * the tag "CpuMonitor".
 */
package com.ximalaya.ting.android.cpumonitor;

import android.os.SystemClock;

import com.ximalaya.ting.android.xmas.xmutils.log.LoggerProxy;

import org.aspectj.lang.JoinPoint;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Measures the CPU time a woven method takes on its thread, from methodEnter to methodExit, and
 * logs it.
 */
public class CpuMonitor {

    private static final CpuMonitor INSTANCE = new CpuMonitor();

    /**
     * One stack per thread, because thread CPU time only compares on the same thread, and a stack
     * so that nested woven methods each pair with their own start.
     */
    private final ThreadLocal<Deque<Long>> starts = new ThreadLocal<Deque<Long>>() {
        @Override
        protected Deque<Long> initialValue() {
            return new ArrayDeque<>();
        }
    };

    public static CpuMonitor getInstance() {
        return INSTANCE;
    }

    public void methodEnter(JoinPoint joinPoint) {
        starts.get().push(SystemClock.currentThreadTimeMillis());
    }

    public void methodExit(JoinPoint joinPoint) {
        Deque<Long> stack = starts.get();
        // An exit with no matching enter is ignored, since pop on an empty ArrayDeque would throw.
        if (stack.isEmpty()) {
            return;
        }
        // Example: entry at 120 ms of thread CPU time and exit at 135 ms logs "cpu 15ms".
        long cost = SystemClock.currentThreadTimeMillis() - stack.pop();
        String name = joinPoint == null || joinPoint.getSignature() == null ? "?" : joinPoint.getSignature().toShortString();
        LoggerProxy.getInstance().debug("CpuMonitor", name + " cpu " + cost + "ms");
    }
}
