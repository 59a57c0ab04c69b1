/*
 * Supplies the account id from an optional account service and wraps synchronous GET and POST
 * calls so that their failures surface as a LoginException.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import android.content.Context
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.tool.WebUtils2
import com.ximalaya.ting.android.loginservice.base.LoginException
import com.ximalaya.ting.kid.domain.service.AccountService

class DefaultAccountIdProvider(
    private val accountService: AccountService? = null,
    private val context: Context? = null
) : AccountIdProvider {

    /**
     * Returns -1 when there is no service or no account.
     */
    override fun getAccountId(): Long = accountService?.account?.id ?: -1


    /**
     * Copies params into a HashMap; a thrown exception becomes code 100 with its message, and a
     * null result becomes code -1 with the network-error string (null when there is no context).
     */
    fun get(url: String, params: Map<String, String>?) = try {
        WebUtils2.get(url, params?.let { HashMap<String, Any>(it) })
    } catch (e: Exception) {
        throw LoginException(100, e.message)
    } ?: throw LoginException(-1, context?.getString(R.string.t_network_abnormally))


    /**
     * Same error mapping as get.
     */
    fun post(url: String, params: Map<String, String>?) = try {
        WebUtils2.post(url, params?.let { HashMap<String, Any>(it) })
    } catch (e: Exception) {
        throw LoginException(100, e.message)
    } ?: throw LoginException(-1, context?.getString(R.string.t_network_abnormally))
}
