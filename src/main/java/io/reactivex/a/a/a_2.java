/*
 * Passes schedulers through optional replaceable functions held in two volatile static fields
 * before handing them out. When a field is null, the scheduler or the Callable's result is
 * returned unchanged; otherwise the function's result is used. Exceptions.propagate rethrows any
 * checked exception thrown along the way wrapped in a RuntimeException.
 */
package io.reactivex.a.a;

import io.reactivex.Scheduler;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class a_2 {
    private static volatile Function<Callable<Scheduler>, Scheduler> a;
    private static volatile Function<Scheduler, Scheduler> b;

    public static Scheduler a(Callable<Scheduler> callable) {
        Objects.requireNonNull(callable, "scheduler == null");
        // Reading the volatile field once into a local keeps the null check and the call on the
        // same function even if the field changes concurrently.
        Function<Callable<Scheduler>, Scheduler> handler = a;
        if (handler == null) {
            return b(callable);
        }
        return a(handler, callable);
    }

    public static Scheduler a(Scheduler scheduler) {
        Objects.requireNonNull(scheduler, "scheduler == null");
        Function<Scheduler, Scheduler> handler = b;
        if (handler == null) {
            return scheduler;
        }
        return a(handler, scheduler);
    }

    static Scheduler b(Callable<Scheduler> callable) {
        try {
            Scheduler scheduler = callable.call();
            if (scheduler != null) {
                return scheduler;
            }
            // The catch below also catches this NullPointerException and rethrows it unchanged,
            // since propagate passes RuntimeExceptions through.
            throw new NullPointerException("Scheduler Callable returned null");
        } catch (Throwable th) {
            throw Exceptions.propagate(th);
        }
    }

    @SuppressWarnings("unchecked")
    static Scheduler a(Function<Callable<Scheduler>, Scheduler> handler, Callable<Scheduler> callable) {
        // raw handler and Object argument select the generic overload below
        Scheduler scheduler = (Scheduler) a((Function) handler, (Object) callable);
        Objects.requireNonNull(scheduler, "Scheduler Callable returned null");
        return scheduler;
    }

    static <T, R> R a(Function<T, R> handler, T value) {
        try {
            return handler.apply(value);
        } catch (Throwable th) {
            throw Exceptions.propagate(th);
        }
    }
}
