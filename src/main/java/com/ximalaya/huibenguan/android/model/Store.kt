/*
 * Keeps login data and app settings in shared preferences, each value under its own string key.
 * Every persisted property binds a UtilSharedPreference delegate inside its getter and setter and
 * never keeps a backing field. Account.BasicInfo and DeviceBuildInfo are stored as Gson JSON
 * strings, and an empty string means no value. Config.DEBUG, Notification.count and
 * Doorbell.deviceToken are plain in-memory fields that are not persisted.
 */
package com.ximalaya.huibenguan.android.model

import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.UtilGson
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilSharedPreference
import com.ximalaya.huibenguan.android.tool.StateUtils
import com.ximalaya.ting.kid.domain.model.account.Account

object Store {

    object Login {

        /**
         * Clears only email and basicInfo, by calling their setters with null. Both keys then hold
         * an empty string, so email reads back as an empty string and basicInfo as null. The JWT
         * date, policy values and all Config values are left as they are.
         */
        fun cleanAll() {
            UtilLog.d("Store.Login", "------cleanAll")

            email = null
            basicInfo = null
        }

        // Every accessor binds a fresh preference delegate, so values are always read from storage
        var jwtTokenDate: Long
            get() {
                // The local delegated val shadows the property of the same name, so the getter
                // reads the preference and does not call itself. The default of -1L means no date
                // has been saved.
                val jwtTokenDate by UtilSharedPreference("jwt_Token_date", -1L)
                UtilLog.d("jwtToken date $jwtTokenDate")
                return jwtTokenDate
            }
            set(value) {
                var jwtTokenDate by UtilSharedPreference("jwt_Token_date", -1L)
                jwtTokenDate = value
                UtilLog.d("Store.Login", "------set jwtToken $jwtTokenDate")
            }

        /**
         * The declared type is nullable, but the default is an empty string and a null write is
         * stored as an empty string. After cleanAll the getter returns an empty string, not null.
         */
        var email: String?
            get() {
                val email by UtilSharedPreference("email", "")
                return email
            }
            set(value) {
                var email by UtilSharedPreference("email", "")
                email = value ?: ""
                UtilLog.d("Store.email", "------set email $email")
            }

        /**
         * Writing null stores false, so a later read cannot tell a cleared value from an explicit
         * refusal.
         */
        var agreePolicy: Boolean?
            get() {
                val agreePolicy by UtilSharedPreference("policy", false)
                return agreePolicy
            }
            set(value) {
                var agreePolicy by UtilSharedPreference("policy", false)
                agreePolicy = value ?: false
                UtilLog.d("Store.agreePolicy", "------set agreePolicy $agreePolicy")
            }

        /**
         * As with email, a null write is stored as an empty string, and that is also what an unset
         * key reads as.
         */
        var agreePolicyVersion: String?
            get() {
                val agreePolicyVersion by UtilSharedPreference("QMPrivacyAgreementVersion", "")
                return agreePolicyVersion
            }
            set(value) {
                var agreePolicyVersion by UtilSharedPreference("QMPrivacyAgreementVersion", "")
                agreePolicyVersion = value ?: ""
                UtilLog.d("Store.agreePolicyVersion", "------set agreePolicyVersion $agreePolicyVersion")
            }

        /**
         * The getter parses the JSON under login_info only when the string is non-empty, otherwise
         * it returns null. If toJson returns null in the setter, an empty string is stored, and
         * the next read treats that as absent.
         */
        var basicInfo: Account.BasicInfo?
            get() {
                val loginInfoString by UtilSharedPreference("login_info", "")
                return if (loginInfoString.isNotEmpty()) {
                    UtilGson.fromJson(loginInfoString, Account.BasicInfo::class.java)
                } else {
                    null
                }
            }
            set(value) {
                var loginInfoString by UtilSharedPreference("login_info", "")
                UtilLog.d(
                    "Store.loginInfo",
                    "------loginInfo set before $loginInfoString  "
                )
                val json = UtilGson.toJson(value)
                loginInfoString = json ?: ""
                UtilLog.d("Store.loginInfo", "------loginInfo set after $loginInfoString")
            }
    }

    object Config {

        /**
         * Reads true until a value has been written.
         */
        var needCheckNotification: Boolean
            get() {
                val check by UtilSharedPreference(
                    "need_check_notification",
                    true
                )
                return check
            }
            set(value) {
                var check by UtilSharedPreference(
                    "need_check_notification",
                    true
                )
                check = value
                UtilLog.d("Store.Config", "----needCheckNotification $check")
            }

        /**
         * Stored the same way as basicInfo: JSON under device_build_info, with an empty string
         * read back as null.
         */
        var deviceBuildInfo: DeviceBuildInfo?
            get() {
                val infoString by UtilSharedPreference("device_build_info", "")
                return if (infoString.isNotEmpty()) {
                    UtilGson.fromJson(infoString, DeviceBuildInfo::class.java)
                } else {
                    null
                }
            }
            set(value) {
                var infoString by UtilSharedPreference("device_build_info", "")
                val json = UtilGson.toJson(value)
                infoString = json ?: ""
                UtilLog.d("Store.Login ", "----deviceBuildInfo $infoString")
            }

        /**
         * The default comes from StateUtils.getState() on every access. An unset key therefore
         * follows whatever state is current, and a null write stores the state at the moment of
         * writing.
         */
        var envConfig: Int?
            get() {
                val envConfig by UtilSharedPreference(
                    "env_config", StateUtils.getState()
                )
                return envConfig
            }
            set(value) {
                var envConfig by UtilSharedPreference(
                    "env_config", StateUtils.getState()
                )
                envConfig = value ?: StateUtils.getState()
                UtilLog.d("Store.envConfig", "------set envConfig $envConfig")
            }

        /**
         * The fallback is FineLib.DEBUG at the time of access. Setting Config.DEBUG changes
         * FineLib.DEBUG, and with it what an unset log_config reads as. A null write stores the
         * current FineLib.DEBUG.
         */
        var logSwitch: Boolean?
            get() {
                val logSwitch by UtilSharedPreference("log_config", FineLib.DEBUG)
                return logSwitch
            }
            set(value) {
                var logSwitch by UtilSharedPreference("log_config", FineLib.DEBUG)
                logSwitch = value ?: FineLib.DEBUG
                UtilLog.d("Store.logSwitch", "------set logSwitch $logSwitch")
            }

        /**
         * Reads false until set. It is kept under its own key, separate from xLogDevSwitch.
         */
        var xLogReportSwitch: Boolean
            get() {
                val swt by UtilSharedPreference("xlog_single_config", false)
                return swt
            }
            set(value) {
                var swt by UtilSharedPreference("xlog_single_config", false)
                swt = value
                UtilLog.d("Store", "------set single $swt")
            }

        var xLogDevSwitch: Boolean
            get() {
                val swt by UtilSharedPreference("xlog_dev_config", false)
                return swt
            }
            set(value) {
                var swt by UtilSharedPreference("xlog_dev_config", false)
                swt = value
                UtilLog.d("Store", "------set dev $swt")
            }

        var isReportPrivacyTraceSwitch: Boolean
            get() {
                val isReportPrivacyTrace by UtilSharedPreference("xlog_privacy_trace", false)
                return isReportPrivacyTrace
            }
            set(value) {
                var isReportPrivacyTrace by UtilSharedPreference("xlog_privacy_trace", false)
                isReportPrivacyTrace = value
            }

        /**
         * sentry 配置
         */
        var sentryDsn: String?
            get() {
                val dsn by UtilSharedPreference("sentry_dsn", "")
                return dsn
            }
            set(value) {
                var dsn by UtilSharedPreference("sentry_dsn", "")
                dsn = value ?: ""
                UtilLog.d("Store.Login ", "----userID $dsn")
            }

        /**
         * Non-null String, and an empty string means the key has never been written.
         */
        var h5FirstLoad: String
            get() {
                val firstLoad by UtilSharedPreference("h5_first_load", "")
                return firstLoad
            }
            set(value) {
                var firstLoad by UtilSharedPreference("h5_first_load", "")
                firstLoad = value
            }

        var msgToastFirstLoad: Boolean
            get() {
                val firstLoad by UtilSharedPreference("msgToastFirstLoad", false)
                return firstLoad
            }
            set(value) {
                var firstLoad by UtilSharedPreference("msgToastFirstLoad", false)
                firstLoad = value
            }

        /**
         * Kept only in memory and starts as true on each process start. The setter copies the
         * value into FineLib.DEBUG, which also changes the default of logSwitch.
         */
        var DEBUG = true
            set(value) {
                field = value
                FineLib.DEBUG = value
            }
    }

    object Notification {
        /**
         * Held in memory only, so it goes back to 0 when the process restarts.
         */
        var count = 0
    }

    object Doorbell {
        /**
         * Held in memory only and stays null until something assigns it.
         */
        var deviceToken: String? = null
    }
}
