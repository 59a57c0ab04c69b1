/*
 * Empty callback, used where a no-argument Unit function is required.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard

internal object InitViewAndObserverNoOp : Function0<Unit> {
    override fun invoke() {
        //do nothing
    }
}
