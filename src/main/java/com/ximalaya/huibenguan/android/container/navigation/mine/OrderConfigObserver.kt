/*
 * Forwards each OrderConfigBean update, including null, to handleOrderConfig, whose body is empty,
 * so received configs have no effect; one shared instance is exposed through the companion.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import androidx.lifecycle.Observer
import com.ximalaya.huibenguan.android.model.info.OrderConfigBean

/**
 * 订单配置观察者，收到的配置不做任何处理。
 */
internal class OrderConfigObserver : Observer<OrderConfigBean> {

    override fun onChanged(t: OrderConfigBean?) {
        handleOrderConfig(t)
    }

    /**
     * 处理订单配置，目前为空实现。
     *
     * @param orderConfig 收到的订单配置
     */
    fun handleOrderConfig(orderConfig: OrderConfigBean?) {
    }

    companion object {

        @JvmField
        val instance = OrderConfigObserver()
    }
}
