/*
 * A single process-wide event bus. send pushes any object to whoever is subscribed at that moment,
 * with no replay for later subscribers, and the serialized subject lets send be called from
 * several threads.
 */
package com.talreto.common.android.lib.util

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

object RxBus {
    private val sBus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun send(o: Any) {
        sBus.onNext(o)
    }

    fun toObservable(): Observable<Any> {
        return sBus
    }

    fun <T> toObservable(eventType: Class<T>): Observable<T> {
        // ofType keeps events that are instances of eventType, so subclasses pass too.
        return sBus.ofType(eventType)
    }

    /**
     * 判断是否有订阅者
     */
    fun hasObservers(): Boolean {
        return sBus.hasObservers()
    }
}
