/*
 * Holds a private, mutable, nullable cover URL and integer type.
 */
package com.ximalaya.ting.kid.domain.model.account

data class RegisterInfo(
    private var coverUrl: String? = null,
    private var type: Int = 0
) {
}
