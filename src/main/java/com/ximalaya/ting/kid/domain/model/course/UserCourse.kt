/*
 * Adds study days and a state to a Course and passes every other constructor value on to Course
 * unchanged. sortIndex comes after the added fields here but is still passed last to Course.
 */
package com.ximalaya.ting.kid.domain.model.course

import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.marker.MarkerType

class UserCourse(
    resId: ResId,
    title: String,
    briefIntro: String,
    coverUrl: String,
    duration: Int,
    attendance: Long, // 人气
    product: MarkerType,

    courseType: Int, // 课程排序类型
    category: Category?,
    isFree: Boolean, // 是否免费
    lessonCount: Int, // 课次数量
    studyCount: Int,
    ratingCount: Int,

    private val studyDays: Int,
    private val state: Int,
    sortIndex: Int, // 排序值
) : Course(
    resId,
    title,
    briefIntro,
    coverUrl,
    duration,
    attendance, // 人气
    product,

    courseType, // 课程排序类型
    category,
    isFree, // 是否免费
    lessonCount, // 课次数量
    studyCount,
    ratingCount,

    sortIndex, // 排序值
) {
    /**
     * Replaces Course's output with just the two added fields, so no inherited value appears.
     */
    override fun toString(): String {
        return "UserCourse(studyDays=$studyDays, state=$state)"
    }
}
