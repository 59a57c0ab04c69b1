/*
 * Gathers network helpers: it reads a code or message from a JSON error body, turns some HTTP
 * status codes into user-facing text, and sorts the active connection into ordered integer levels.
 * It also holds replaceable factories that build Rx retry handlers, and FineLibErrorCode, which
 * maps numeric codes to messages. The levels go NETWORK_NO (-1), NETWORK_UNKNOWN (1), 2G, 3G, 4G,
 * then wifi (5), so isConnected compares them numerically. For example, isConnected(ctx,
 * NETWORK_3G) is true only for 4G and wifi, and an unknown connection counts as connected only
 * with the default minimum.
 */
package com.talreto.common.android.lib.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import android.telephony.TelephonyManager
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.net.HttpURLConnection

object UtilNetwork {
	
	private val TAG = UtilNetwork::class.java.canonicalName
	
	/**
	 * The network type can not be matched now.
	 */
	const val NETWORK_UNKNOWN = 1
	
	/**
	 * There is no network available.
	 */
	const val NETWORK_NO = -1
	
	/**
	 * Network is 2G.
	 */
	const val NETWORK_2G = 2
	
	/**
	 * Network is 3G.
	 */
	const val NETWORK_3G = 3
	
	/**
	 * Network is 4G.
	 */
	const val NETWORK_4G = 4
	
	/**
	 * Network is wifi.
	 */
	const val NETWORK_WIFI = 5
	
	/**
	 * Matched as raw subtype integers in getNetWorkType, alongside the TelephonyManager constants.
	 */
	private const val NETWORK_TYPE_TD_SCDMA = 17
	private const val NETWORK_TYPE_IWLAN = 18
	private const val NETWORK_TYPE_GSM = 16
	/**
	 * Subtype names checked, ignoring case, when the subtype integer matches no listed branch.
	 */
	private const val WCDMA = "WCDMA"
	private const val TD_SCDMA = "TD-SCDMA"
	private const val CDMA2000 = "CDMA2000"

	/**
	 * Replaceable factory; the default ignores printLog and passes the same values in a different
	 * order, as (timeout, failTimes, method). Its Function type has the shape that
	 * Flowable.retryWhen takes.
	 */
	var generateFlowableRetryWhenHandler: (String, Int, Int, Boolean) -> Function<Flowable<Throwable>, Flowable<*>> =
		{ method, timeout, failTimes, printLog ->
			DefaultFlowableRetryWithDelay(timeout, failTimes, method)
		}
	/**
	 * Observable counterpart of the factory above, with the same defaults and the same ignored
	 * printLog.
	 */
	var generateObservableRetryWhenHandler: (String, Int, Int, Boolean) -> Function<Observable<Throwable>, Observable<*>> =
		{ method, timeout, failTimes, printLog ->
			DefaultObservableRetryWithDelay(
				timeout,
				failTimes,
				method
			)
		}
	
	/**
	 * Example: '{"code":"1003"}' and '{"code":1003}' both give 1003, because asString turns a JSON
	 * number into its text. A missing "code" gives null, and null or non-object input ends in one
	 * of the catches and also gives null.
	 */
	fun getErrorCode(errorMsg: String?): Int? {
		return try {
			val jsonElement: JsonElement? =
				JsonParser().parse(errorMsg)
					.asJsonObject.get("code")
			// A non-numeric code makes toInt throw NumberFormatException, which is caught below
			// and yields null.
			jsonElement?.asString?.let { it.toInt() }
		} catch (exception: IllegalStateException) {
			exception.printStackTrace()
			null
		} catch (e: JsonSyntaxException) {
			e.printStackTrace()
			null
		} catch (e: Exception) {
			e.printStackTrace()
			null
		}
	}
	
	
	/**
	 * The listed status codes return fixed text whatever the body says. Any other code uses the
	 * body's "message" field, falling back to errorMsg or "未知异常". Example: getErrorMsg(400,
	 * '{"message":"bad"}') gives "bad", while getErrorMsg(502, that same body) gives the gateway
	 * text.
	 */
	fun getErrorMsg(errorCode: Int, errorMsg: String?): String {
		val defaultMsg = errorMsg ?: "未知异常"
		when (errorCode) {
			HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_NOT_FOUND -> return "Something went wrong. Please try again later."
			HttpURLConnection.HTTP_BAD_GATEWAY -> return "网关请求失败，请稍后重试"
			HttpURLConnection.HTTP_UNAVAILABLE -> return "服务器忙，请稍后重试"
			HttpURLConnection.HTTP_FORBIDDEN -> return "请求被拒绝或找不到文件"
			HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> return "网关请求超时，请稍后重试"
		}
		return try {
			val jsonElement: JsonElement? =
				JsonParser().parse(errorMsg)
					.asJsonObject.get("message")
			jsonElement?.asString ?: defaultMsg
		} catch (exception: IllegalStateException) {
			exception.printStackTrace()
			defaultMsg
		} catch (exception: JsonSyntaxException) {
			exception.printStackTrace()
			defaultMsg
		} catch (exception: ClassCastException) {
			exception.printStackTrace()
			defaultMsg
		} catch (exception: Exception) {
			// Catches anything else, such as a "message" that is an object, array or JSON null,
			// where asString throws; this branch alone prints no stack trace.
			defaultMsg
		}
	}
	
	/**
	 * Joins the parts with no separators added, so path "/app/" and fileName "a.txt" give
	 * "<storage root>/app/a.txt".
	 */
	fun getExternalStorageFilePathName(path: String, fileName: String): String {
		return Environment.getExternalStorageDirectory().path + path + fileName
	}
	
	/**
	 * Each of these checks queries the connectivity service again; nothing is cached.
	 */
	fun isWifi(context: Context): Boolean = getNetWorkType(context) == NETWORK_WIFI
	
	fun is4G(context: Context): Boolean = getNetWorkType(context) == NETWORK_4G
	
	fun is3G(context: Context): Boolean = getNetWorkType(context) == NETWORK_3G
	
	fun is2G(context: Context): Boolean = getNetWorkType(context) == NETWORK_2G
	
	/**
	 * 获取网络是否连接
	 * UtilNetwork.NETWORK_UNKNOWN  未知
	 * UtilNetwork.NETWORK_NO  无网络
	 * UtilNetwork.NETWORK_2G  2G
	 * UtilNetwork.NETWORK_3G  3G
	 * UtilNetwork.NETWORK_4G  4G
	 * UtilNetwork.NETWORK_WIFI  wifi
	 */
	fun isConnected(context: Context, minConnectedType: Int = NETWORK_NO) =
		getNetWorkType(context) > minConnectedType
	
	
	private fun isExternalStorageWritable(): Boolean {
		val state = Environment.getExternalStorageState()
		return Environment.MEDIA_MOUNTED == state
	}
	
	/**
	 * Stays NETWORK_NO when there is no active network info or it is not available. Wifi and
	 * mobile are classified further, and every other connection type becomes NETWORK_UNKNOWN.
	 */
	private fun getNetWorkType(context: Context): Int {
		var netWorkType =
			NETWORK_NO
		val info = getActiveNetworkInfo(context)
		if (info != null && info.isAvailable) {
			if (info.type == ConnectivityManager.TYPE_WIFI) {
				netWorkType =
					NETWORK_WIFI
			} else if (info.type == ConnectivityManager.TYPE_MOBILE) {
				when (info.subtype) {
					NETWORK_TYPE_GSM, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> netWorkType =
						NETWORK_2G
					NETWORK_TYPE_TD_SCDMA,
					TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> netWorkType =
						NETWORK_3G
					// IWLAN is counted as 4G together with LTE.
					NETWORK_TYPE_IWLAN, TelephonyManager.NETWORK_TYPE_LTE -> netWorkType =
						NETWORK_4G
					else -> {
						// Example: a subtype "wcdma" that matched no integer branch gives
						// NETWORK_3G; any other unmatched name gives NETWORK_UNKNOWN.
						val subtypeName = info.subtypeName
						netWorkType =
							if (subtypeName.equals(TD_SCDMA, ignoreCase = true) || subtypeName.equals(
									WCDMA,
									ignoreCase = true
								) || subtypeName.equals(
									CDMA2000,
									ignoreCase = true
								)
							) {
								NETWORK_3G
							} else {
								NETWORK_UNKNOWN
							}
					}
				}
			} else {
				netWorkType =
					NETWORK_UNKNOWN
			}
		}
		return netWorkType
	}
	
	/**
	 * Return the information of currently active network.
	 *
	 * @return the information of currently active network
	 */
	private fun getActiveNetworkInfo(context: Context): NetworkInfo? {
		// The safe cast yields null when the service is not a ConnectivityManager, and the null
		// network info then makes getNetWorkType return NETWORK_NO. Reading the active network
		// needs the network-state permission, whose lint check is suppressed here.
		@SuppressLint("MissingPermission") val manager =
			context.applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
		return manager?.activeNetworkInfo
	}
	
	
	/**
	 * 错误码
	 */
	enum class FineLibErrorCode(val code: Int) {
		ServerError(100),
		ForbiddenError(101),
		AlreadyLoggedIn(1000),
		InputPatternError(1001),
		VerificationCodeAccountError(1002),
		EmailOrPasswordError(1003),
		LoginWithoutVerifyError(1004),
		EmailEmptyError(1006),
		VerificationCodeForgetPwdError(1007),
		NotLoginError(1008),
		VerificationCodeChangePwdError(1009),
		OldPwdError(1009),
		NewPwdPatternError(1011),
		EmailPatternError(1012),
		RequestParaError(1013),
		EmailUsedError(1014),
		NeedToVerifyError(1020),
		CreateMqttError(1021),
		UserNotFindError(1023),
		DeviceSnNotFindError(1024),
		DeviceShareLimitError(1025);
		
		/**
		 * The when has one branch for each entry and is used as an expression, so a new entry will
		 * not compile until it gets a message here.
		 */
		fun getCodeMessage() = when (this) {
			ServerError -> "Something went wrong. Please try again later"
			ForbiddenError -> "The request is not allowed"
			AlreadyLoggedIn -> "You are already logged in"
			InputPatternError -> "Your request failed"
			VerificationCodeAccountError -> "Your verification code is incorrect"
			EmailOrPasswordError -> "Email or password is incorrect"
			LoginWithoutVerifyError -> "Please check your email to verify your account first"
			EmailEmptyError -> "An email must be provided"
			VerificationCodeForgetPwdError -> "The code is incorrect"
			NotLoginError -> "You are not logged in"
			VerificationCodeChangePwdError -> "The email or verification code is incorrect"
			OldPwdError -> "The password is incorrect"
			NewPwdPatternError -> "The request to change password failed. Please check to make sure your password meets the requirements and try again"
			EmailPatternError -> "The request to log out failed. Please check your request and try again later"
			RequestParaError -> "There is a problem with your request. Please try again later"
			EmailUsedError -> "The email has been registered"
			NeedToVerifyError -> "You need to verify your account first"
			CreateMqttError -> "Failed to create MQTT credentials"
			UserNotFindError -> "The user does not exist"
			DeviceSnNotFindError -> "The device does not exist"
			DeviceShareLimitError -> "The device share limit has been hit"
		}
	}
}
