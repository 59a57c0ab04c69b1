/*
 * Holds a user id and token, which default to zero and an empty string.
 */
package com.albera.xmdisney.module.model

data class UserInfo(val userId: Long = 0, val token: String = "")
