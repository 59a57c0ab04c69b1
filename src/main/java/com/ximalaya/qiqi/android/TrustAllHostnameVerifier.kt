/*
 * Rejects a null hostname or session; for any other pair it returns the platform default
 * HttpsURLConnection verifier's answer, so it accepts exactly what that verifier accepts.
 */
package com.ximalaya.qiqi.android

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

class TrustAllHostnameVerifier: HostnameVerifier{
    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        if (hostname == null || session == null) {
            return false
        }
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }
}
