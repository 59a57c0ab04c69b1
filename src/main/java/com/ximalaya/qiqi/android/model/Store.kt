/*
 * Groups app-wide settings into nested singletons. Login and Config wrap private fields delegated
 * to shared preferences with public properties. These properties turn null into the stored default
 * and log each write. They also keep objects as JSON strings, where an empty string means nothing
 * is stored. Notification, Doorbell and Config.DEBUG are plain in-memory fields that reset when
 * the process restarts.
 */
package com.ximalaya.qiqi.android.model

import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.UtilGson
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilSharedPreference
import com.ximalaya.qiqi.android.tool.BuildFlags
import com.ximalaya.ting.kid.domain.model.account.Account

object Store {

    object Login {
        /**
         * The default of -1 means no token date has been stored yet.
         */
        private var jwtTokenDatePref: Long by UtilSharedPreference("jwt_Token_date", -1L)
        private var emailPref: String by UtilSharedPreference("email", "")
        private var agreePolicyPref: Boolean by UtilSharedPreference("policy", false)
        private var loginInfoString: String by UtilSharedPreference("login_info", "")

        var jwtTokenDate: Long
            get() {
                UtilLog.d("jwtToken date $jwtTokenDatePref")
                return jwtTokenDatePref
            }
            set(value) {
                jwtTokenDatePref = value
                UtilLog.d("Store.Login", "------set jwtToken $jwtTokenDatePref")
            }
        var email: String?
            get() {
                return emailPref
            }
            set(value) {
                emailPref = value ?: ""
                UtilLog.d("Store.email", "------set email $emailPref")
            }
        var agreePolicy: Boolean?
            get() {
                return agreePolicyPref
            }
            set(value) {
                agreePolicyPref = value ?: false
                UtilLog.d("Store.agreePolicy", "------set agreePolicy $agreePolicyPref")
            }
        /**
         * The value is kept as a JSON string, and each read parses a new object; an empty stored
         * string reads back as null.
         */
        var basicInfo: Account.BasicInfo?

            get() {
                return if (loginInfoString.isNotEmpty())
                    UtilGson.fromJson(loginInfoString, Account.BasicInfo::class.java)
                else
                    null
            }
            set(value) {
                UtilLog.d("Store.loginInfo", "------loginInfo set before $loginInfoString  ")
                // If toJson gives null, the empty string is stored, so the getter then returns
                // null.
                loginInfoString = UtilGson.toJson(value) ?: ""
                UtilLog.d("Store.loginInfo", "------loginInfo set after $loginInfoString")
            }

        /**
         * Clears only the email and login info, while the token date and policy agreement stay
         * stored.
         */
        fun cleanAll() {
            UtilLog.d("Store.Login", "------cleanAll")
            email = null
            basicInfo = null
        }
    }

    object Notification {

        /**
         * Kept only in memory, so it starts at 0 each time the process starts.
         */
        var count: Int = 0
    }

    object Doorbell {

        var deviceToken: String? = null
    }

    object Config {
        private var sentryDsnPref: String by UtilSharedPreference("sentry_dsn", "")
        private var needCheckNotificationPref: Boolean by UtilSharedPreference(
            "need_check_notification",
            true
        )
        private var deviceBuildInfoPref: String by UtilSharedPreference("device_build_info", "")
        private var envConfigPref: Int by UtilSharedPreference(
            "env_config",
            BuildFlags.defaultEnvConfig()
        )
        private var logSwitchPref: Boolean by UtilSharedPreference("log_config", FineLib.DEBUG)

        /**
         * Setting null stores an empty string, so reads return an empty string rather than null.
         */
        var sentryDsn: String?
            get() {
                return sentryDsnPref
            }
            set(value) {
                sentryDsnPref = value ?: ""
                UtilLog.d("Store.Login ", "----userID $sentryDsnPref")
            }
        var needCheckNotification: Boolean
            get() {
                return needCheckNotificationPref
            }
            set(value) {
                needCheckNotificationPref = value
                UtilLog.d("Store.Config", "----needCheckNotification $needCheckNotificationPref")
            }
        /**
         * The setter copies the value into FineLib.DEBUG, but the initial true is not pushed to
         * FineLib until the first assignment.
         */
        var DEBUG: Boolean = true
            set(value) {
                field = value
                FineLib.DEBUG = value
            }
        /**
         * Uses the same JSON-string storage as Login.basicInfo: setting null clears it, and an
         * empty stored string reads back as null.
         */
        var deviceBuildInfo: DeviceBuildInfo?
            get() {
                return if (deviceBuildInfoPref.isNotEmpty())
                    UtilGson.fromJson(deviceBuildInfoPref, DeviceBuildInfo::class.java)
                else
                    null
            }

            set(value) {
                deviceBuildInfoPref = UtilGson.toJson(value) ?: ""
                UtilLog.d("Store.Login ", "----deviceBuildInfo $deviceBuildInfoPref")
            }
        /**
         * Setting null resets the value to BuildFlags.defaultEnvConfig(), the same default used
         * when nothing is stored, so the getter never returns null.
         */
        var envConfig: Int?
            get() {
                return envConfigPref
            }
            set(value) {
                envConfigPref = value ?: BuildFlags.defaultEnvConfig()
                UtilLog.d("Store.envConfig", "------set envConfig $envConfigPref")
            }
        /**
         * Setting null stores FineLib.DEBUG as read at that moment, whereas the unset default is
         * the value read when Config was first initialised.
         */
        var logSwitch: Boolean?
            get() {
                return logSwitchPref
            }
            set(value) {
                logSwitchPref = value ?: FineLib.DEBUG
                UtilLog.d("Store.logSwitch", "------set logSwitch $logSwitchPref")
            }
    }
}
