/*
 * Ties an activity-result launcher to a lifecycle. ON_CREATE makes the subclass register its
 * launcher, and ON_DESTROY unregisters it and detaches this observer. Until ON_CREATE arrives
 * mLauncher stays null, so subclass launch calls do nothing.
 */
package com.ximalaya.huibenguan.android.container.helper

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

abstract class BaseOperatePicHelper: PicHelper, LifecycleEventObserver {

    companion object

    protected var mLauncher: ActivityResultLauncher<Intent>? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(event) {
            Lifecycle.Event.ON_CREATE -> {
                registerLauncher()
            }
            Lifecycle.Event.ON_DESTROY -> {
                mLauncher?.unregister()
                source.lifecycle.removeObserver(this)
            }
            else -> Unit
        }
    }

}
