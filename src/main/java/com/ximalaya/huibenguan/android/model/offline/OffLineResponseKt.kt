/*
 * Module status string constants, exposed to Java as static fields of OffLineResponseKt.
 */
@file:JvmName("OffLineResponseKt")

package com.ximalaya.huibenguan.android.model.offline

const val MODULE_STATUS_ONLINE = "0"
const val MODULE_STATUS_OFFLINE = "1"
