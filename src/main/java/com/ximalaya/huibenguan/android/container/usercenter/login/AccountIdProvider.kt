/*
 * Abstracts where the current account's numeric id is read from.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

interface AccountIdProvider {
    fun getAccountId(): Long
}
