/*
 * Gives the risk-control library the WebClient's HTTP client, and adds the WebClient cookie and
 * user agent to each request builder it is handed.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import com.ximalaya.ting.android.tool.risk.RiskConfig
import com.ximalaya.ting.kid.data.web.internal.http.WebClient
import okhttp3.Request

class RiskHttpProvider(private val webClient: WebClient) : RiskConfig.NetworkProvider {

    override fun getHttpClient() = webClient.httpClient

    override fun addHeaders(builder: Request.Builder) {
        builder.run {
            addHeader("Cookie", webClient.buildCookie())
            addHeader("User-Agent", webClient.userAgent)
        }
    }
}
