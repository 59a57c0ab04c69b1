/*
 * Holds a nullable view binding that clear() drops. A nested observer reacts to ON_DESTROY by
 * posting that clear to the main looper, through one Handler shared by all observer instances.
 */
package com.ximalaya.huibenguan.android.tool

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.viewbinding.ViewBinding

abstract class LifecycleViewBindingProperty<in R, V : ViewBinding> {

    private var binding: V? = null

    open fun clear() {
        binding = null
    }

    private class ClearOnDestroyLifecycleObserver : LifecycleObserver {

        private lateinit var property: LifecycleViewBindingProperty<*, *>

        /**
         * Clears the binding of [property] a frame later instead of right away.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(owner: LifecycleOwner) {
            // Posting defers the clear until the main thread has finished its current message, so
            // code still handling this destroy event can read the binding.
            mainHandler.post {
                property.clear()
            }
        }

        companion object {
            @Deprecated("WebView Crash")
            private val mainHandler = Handler(Looper.getMainLooper())
        }
    }
}
