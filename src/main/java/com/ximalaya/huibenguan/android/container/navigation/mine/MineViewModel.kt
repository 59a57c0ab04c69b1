/*
 * Reads a JSON string synchronously from ConfigureCenterImpl and parses it with Gson into
 * orderConfig on the calling thread. Because this uses LiveData's value setter, it must be called
 * on the main thread. When there is no usable config, the LiveData keeps its old value.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.model.info.OrderConfigBean
import com.ximalaya.ting.android.configurecenter.ConfigureCenterImpl

/**
 * Holds the order config of the "mine" page, read from the config centre's "AppVersion" group
 * (the group the page's redeem row reads too).
 */
class MineViewModel : ViewModel() {

    val orderConfig = MutableLiveData<OrderConfigBean>()

    fun loadOrderConfig() {
        val json = ConfigureCenterImpl.getInstance()
            .getJsonString("AppVersion", "QMOrderConfig_Android", "")
        // A missing or blank entry leaves orderConfig untouched.
        if (json.isNullOrBlank()) {
            return
        }
        try {
            orderConfig.value = Gson().fromJson(json, OrderConfigBean::class.java)
        } catch (e: JsonSyntaxException) {
            UtilLog.e("MineViewModel", e)
        }
    }
}
