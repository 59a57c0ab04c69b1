/*
 * Answers the risk-control library's identity queries: a fixed device id, the current account id
 * (0 when there is no provider or it returns null), and the WebClient cookie whatever domain is
 * asked for.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import com.ximalaya.ting.android.tool.risk.RiskConfig
import com.ximalaya.ting.kid.data.web.internal.http.WebClient

class RiskParamsProvider(private val deviceId: String,
                         private val accountIdProvider: AccountIdProvider?,
                         private val webClient: WebClient) : RiskConfig.InfoProvider {

    override fun getDeviceId() = deviceId

    override fun getUid() = accountIdProvider?.getAccountId() ?: 0L

    override fun getCookie(cookieDomain: String?) = webClient.buildCookie()
}
