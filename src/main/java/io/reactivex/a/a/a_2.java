package io.reactivex.a.a;

import io.reactivex.b.h;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.s;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class a_2 {
    /**
     * Optional hooks. A null hook means the input passes through unchanged.
     */
    private static volatile h<Callable<s>, s> a;
    private static volatile h<s, s> b;

    /**
     * With no hook set, the callable is invoked directly. Otherwise the hook receives the callable
     * itself.
     */
    public static s a(Callable<s> callable) {
        Objects.requireNonNull(callable, "scheduler == null");
        h<Callable<s>, s> handler = a;
        if (handler == null) {
            return b(callable);
        }
        return a(handler, callable);
    }

    /**
     * Returns the argument unchanged when no hook is set.
     */
    public static s a(s scheduler) {
        Objects.requireNonNull(scheduler, "scheduler == null");
        h<s, s> handler = b;
        if (handler == null) {
            return scheduler;
        }
        return a(handler, scheduler);
    }

    /**
     * A null result becomes a NullPointerException. Any failure is rethrown through
     * Exceptions.propagate.
     */
    static s b(Callable<s> callable) {
        try {
            s scheduler = callable.call();
            if (scheduler != null) {
                return scheduler;
            }
            throw new NullPointerException("Scheduler Callable returned null");
        } catch (Throwable th) {
            throw Exceptions.propagate(th);
        }
    }

    @SuppressWarnings("unchecked")
    static s a(h<Callable<s>, s> handler, Callable<s> callable) {
        // raw handler and Object argument select the generic overload below
        s scheduler = (s) a((h) handler, (Object) callable);
        // The hook must not return null.
        Objects.requireNonNull(scheduler, "Scheduler Callable returned null");
        return scheduler;
    }

    /**
     * Checked exceptions thrown by apply are rethrown through Exceptions.propagate, so callers
     * need no throws clause.
     */
    static <T, R> R a(h<T, R> handler, T value) {
        try {
            return handler.apply(value);
        } catch (Throwable th) {
            throw Exceptions.propagate(th);
        }
    }
}
