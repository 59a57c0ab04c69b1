package com.ximalaya.ting.kid.domain.model.marker

/**
 * Marker interface with no members. It only tags implementing types.
 */
interface MarkerType {

}
