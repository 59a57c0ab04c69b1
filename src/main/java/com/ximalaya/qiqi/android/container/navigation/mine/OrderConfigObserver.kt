/*
 * Singleton LiveData observer that MineFragment registers on order config, passing each emitted
 * bean to a private handler.
 */
package com.ximalaya.qiqi.android.container.navigation.mine

import androidx.lifecycle.Observer
import com.ximalaya.qiqi.android.model.info.OrderConfigBean

object OrderConfigObserver : Observer<OrderConfigBean> {
    override fun onChanged(value: OrderConfigBean) {
        onOrderConfigChanged(value)
    }

    private fun onOrderConfigChanged(value: OrderConfigBean) {

    }

}
