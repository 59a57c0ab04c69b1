/*
 * Asynchronous calls report through Callback2 and return a Cancelable. CancelToken is a ready-made
 * Cancelable whose flag a running request can poll.
 */
package com.ximalaya.ting.kid.domain.service;

/**
 * Callback and cancellation types of the asynchronous domain calls; data sources implement it to
 * use the nested types by their short names.
 */
public interface ApiCallbacks {

    interface Callback<T> {
        void onSuccess(T data);
    }

    /**
     * A callback that also hears of failures; cancellation and completion are optional.
     */
    interface Callback2<T> extends Callback<T> {
        void onError(Throwable cause);

        default void onCancel() {
        }

        default void onComplete() {
        }
    }

    interface Cancelable {
        void cancel();
    }

    /**
     * A cancellation flag shared by a request and whoever may cancel it.
     */
    class CancelToken implements Cancelable {

        /**
         * Both methods guard the flag with the object's lock, so a cancel on one thread is seen by
         * isCancelled on another. Once set, the flag never clears.
         */
        private boolean cancelled;

        @Override
        public synchronized void cancel() {
            cancelled = true;
        }

        public synchronized boolean isCancelled() {
            return cancelled;
        }
    }
}
