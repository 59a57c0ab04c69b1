package com.ximalaya.ting.kid.domain.model.marker

/**
 * The price marks of a product: its price and its price for VIP members.
 */
interface MarkerType {

    fun getPrice(): Long

    fun getVipPrice(): Long
}
